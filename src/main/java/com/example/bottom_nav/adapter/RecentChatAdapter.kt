/*
 * Shows each chatroom from a Firestore query as a row of recent chats. The last message, an unread
 * marker and a relative time are filled directly from the chatroom model. The other member's name,
 * photo and click action come later, from an asynchronous user lookup. The progress bar is hidden
 * and the last message shown only after that lookup succeeds. Tapping a row opens ChatActivity
 * with the other user's model placed in the intent.
 */
package com.example.bottom_nav.adapter

import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.bottom_nav.ChatActivity
import com.example.bottom_nav.R
import com.example.bottom_nav.model.ChatroomModel
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.FirebaseUtil
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions

/**
 * The base adapter listens to the query in the options and keeps its snapshots list current,
 * rebinding rows as chatrooms change.
 */
class RecentChatAdapter(options: FirestoreRecyclerOptions<ChatroomModel>) :
    FirestoreRecyclerAdapter<ChatroomModel, RecentChatAdapter.ChatroomModelViewHolder>(options) {


    // Create new views
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatroomModelViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_recent_chat, parent, false)
        return ChatroomModelViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ChatroomModelViewHolder,
        position: Int,
        model: ChatroomModel
    ) {
        // The row's tag is the chatroom it shows, so a lookup that ends after a rebind is dropped.
        holder.itemView.tag = model
        showLastMessage(holder, model)

        showNotificationCircle(holder, model)

        showTimestamp(holder, model)


        // A chatroom whose userIds is null throws here. If the task fails, neither branch runs, so
        // the row keeps whatever loading state it had.
        FirebaseUtil.getOtheruserFromChatroom(model.userIds!!).get().addOnCompleteListener { task ->
            if (holder.itemView.tag !== model) return@addOnCompleteListener

            if (task.isSuccessful) {

                val otherUser = task.result?.toObject(UserModel::class.java)

                if (otherUser != null) {

                    // When the fetched user is the current user, the R.string.you suffix is
                    // appended to the name.
                    if (otherUser.userId == FirebaseUtil.getCurrentUserId())
                        holder.usernameText.text =
                            otherUser.displayName + holder.itemView.context.getString(R.string.you)
                    else
                        holder.usernameText.text = otherUser.displayName

                    Glide.with(holder.itemView.context).load(otherUser.photoUrl)
                        .into(holder.profilePic)

                    // The listener captures the user from this lookup, so each successful bind
                    // replaces the previous row's target.
                    holder.itemView.setOnClickListener { _ ->
                        val context = holder.itemView.context
                        val intent = Intent(context, ChatActivity::class.java)

                        AndroidUtil.passUserModelAsIntent(intent, otherUser)

                        // This flag lets startActivity succeed even when the view's context is not
                        // an Activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                        context.startActivity(intent)
                    }

                } else {
                    // The other user's account no longer exists
                    holder.usernameText.text =
                        holder.itemView.context.getString(R.string.deleted_account)
                    // Clearing the photo and listener stops a recycled row from showing, or
                    // opening, the user it held before.
                    Glide.with(holder.itemView.context).clear(holder.profilePic)
                    holder.itemView.setOnClickListener(null)
                }

                // These switches happen for both a found and a missing user, but never on a failed
                // task.
                holder.progressBar.visibility = View.GONE
                holder.lastMessageText.visibility = View.VISIBLE
            }
        }

    }


    /** Show the time stamp the message (the time when the message was sent)   */
    private fun showTimestamp(holder: ChatroomModelViewHolder, model: ChatroomModel) {
        // A null timestamp throws. Otherwise the value is milliseconds since the epoch, which
        // getTimeAgo turns into relative text.
        val lastMessageTimestamp = model.lastMessageTimestamp!!.toDate().time // Get time

        holder.lastMessageTime.text =
            AndroidUtil.getTimeAgo(lastMessageTimestamp, holder.itemView.context)
    }


    // Change the color of the notification based on if it seen
    private fun showNotificationCircle(holder: ChatroomModelViewHolder, model: ChatroomModel) {
        // The circle turns red only when seen is exactly false, and the last sender is someone
        // else. A null seen counts as seen. For example, seen=false with the current user as
        // sender leaves the circle untinted.
        if (model.seen == false &&
            FirebaseUtil.getCurrentUserId() != model.lastMessageSenderId
        ) {
            // Tint the notification circle red
            holder.messageSeen.setColorFilter(Color.RED)
        } else {
            // Remove the tint from the notification circle
            holder.messageSeen.clearColorFilter()
        }
    }


    /**
     * Own messages are cut at 30 characters, because the R.string.you_message prefix takes room;
     * others are cut at 36. A 40-character message of your own shows the prefix, its first 30
     * characters and "...". A null lastMessage throws.
     */
    private fun showLastMessage(holder: ChatroomModelViewHolder, model: ChatroomModel) {
        if (model.lastMessageSenderId == FirebaseUtil.getCurrentUserId()) {

            if (model.lastMessage!!.length > 30)
                holder.lastMessageText.text =
                    holder.itemView.context.getString(R.string.you_message) +
                            model.lastMessage!!.substring(0, 30) + "..."
            else
                holder.lastMessageText.text =
                    holder.itemView.context.getString(R.string.you_message) + model.lastMessage

        } else {

            if (model.lastMessage!!.length > 36)
                holder.lastMessageText.text =
                    model.lastMessage!!.substring(0, 36) + "..."
            else
                holder.lastMessageText.text =
                    model.lastMessage

        }
    }

    /**
     * Counts the live snapshot list kept by FirestoreRecyclerAdapter.
     */
    override fun getItemCount(): Int {
        return snapshots.size
    }


    // ViewHolder class to hold the views in each row of the RecyclerView
    class ChatroomModelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per inflated row and reused on every rebind.
         */
        val usernameText: TextView = itemView.findViewById(R.id.user_name_text)

        val lastMessageText: TextView = itemView.findViewById(R.id.last_message_text)

        val lastMessageTime: TextView = itemView.findViewById(R.id.last_message_time_text)

        val profilePic: ImageView = itemView.findViewById(R.id.profile_pic_image_view)

        val messageSeen: ImageView = itemView.findViewById(R.id.message_seen_notification)

        val progressBar: ProgressBar = itemView.findViewById(R.id.recent_chat_progressBar)

    }


}
