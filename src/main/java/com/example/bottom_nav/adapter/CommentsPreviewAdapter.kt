/*
 * Binds comment documents from a Firestore query to preview rows: the relative timestamp is set as
 * soon as a row is bound, and the commenter's user document is then fetched to fill in the avatar
 * and a shortened comment body. Each row is tagged with the comment it was bound to, so a fetch
 * that finishes after the row has been reused leaves it alone. Tapping a row opens CommentActivity
 * for that comment's post. Firestore change events are passed to RecyclerView as insert, remove
 * and move notifications only.
 */
package com.example.bottom_nav.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.example.bottom_nav.CommentActivity
import com.example.bottom_nav.R
import com.example.bottom_nav.model.CommentModel
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.FirebaseUtil
import com.firebase.ui.common.ChangeEventType
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.DocumentSnapshot

class CommentsPreviewAdapter(options: FirestoreRecyclerOptions<CommentModel>): FirestoreRecyclerAdapter<CommentModel, CommentsPreviewAdapter.CommentPreviewModelViewHolder>(options) {
    /**
     * Only ADDED, REMOVED and MOVED produce a notification; CHANGED and any other type fall
     * through to the empty branch, so a row keeps its earlier binding until RecyclerView rebinds
     * it for another reason.
     */
    override fun onChildChanged(
        type: ChangeEventType,
        snapshot: DocumentSnapshot,
        newIndex: Int,
        oldIndex: Int
    ) {
        when(type){
            ChangeEventType.ADDED -> notifyItemInserted(newIndex)
            ChangeEventType.REMOVED -> notifyItemRemoved(oldIndex)
            ChangeEventType.MOVED -> notifyItemMoved(oldIndex, newIndex)
            else -> {}
        }
    }
    /**
     * Looks up the row's four child views once, when the holder is created, so each bind reuses
     * them instead of searching the layout again.
     */
    class CommentPreviewModelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profilePic: ImageView = itemView.findViewById(R.id.profile_pic_image_view)
        val postBody: TextView = itemView.findViewById(R.id.post_body)
        val postTimestamp: TextView = itemView.findViewById(R.id.post_timestamp)
        val progressBar: ProgressBar = itemView.findViewById(R.id.recent_post_progressBar)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CommentPreviewModelViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_recent_comment_preview, parent, false)
        return CommentPreviewModelViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: CommentPreviewModelViewHolder,
        position: Int,
        model: CommentModel
    ) {
        // Stores the model being bound so the asynchronous lookup below can tell whether this row
        // still shows the same comment when the result arrives.
        holder.itemView.tag = model
        showTimestamp(holder, model)
        // Throws if commentatorId is null. The lookup is asynchronous, so the avatar and body fill
        // in later than the timestamp, unless the row (tagged with its comment) has been bound to
        // another comment meanwhile.
        FirebaseUtil.allUserCollectionReference().document(model.commentatorId!!).get().addOnCompleteListener {
            // Compares by reference (!==), so a row rebound to an equal but distinct CommentModel
            // still counts as changed and is left alone.
            if (holder.itemView.tag !== model) return@addOnCompleteListener
            if (it.isSuccessful) {
                val user= it.result.toObject(UserModel::class.java)
                // The body is shown whether or not the user document exists; without one the
                // avatar is cleared. The spinner is hidden after any successful fetch, but it stays
                // visible if the fetch fails.
                if (user != null) {
                    Glide.with(holder.itemView.context)
                        .load(user.photoUrl)
                        .transition(DrawableTransitionOptions.withCrossFade()).into(holder.profilePic)
                    showBody(holder, model)
                } else {
                    Glide.with(holder.itemView.context).clear(holder.profilePic)
                    showBody(holder, model)
                }
                holder.progressBar.visibility = View.GONE
            }
        }
        // The listener is replaced on every bind, so a click always opens the post of the comment
        // currently shown in the row.
        holder.itemView.setOnClickListener {
            showCommnets(holder, model)
        }
    }

    /**
     * Passes the comment's postId as the "postId" extra; FLAG_ACTIVITY_NEW_TASK lets the start
     * succeed even when the row's context is not an Activity.
     */
    private fun showCommnets(holder: CommentPreviewModelViewHolder, model: CommentModel) {
        val context = holder.itemView.context
        val intent = Intent(context, CommentActivity::class.java).apply {
            putExtra("postId", model.postId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    private fun showBody(
        holder: CommentPreviewModelViewHolder,
        model: CommentModel
    ) {
        // Long comments are cut to a short preview
        if (model.commentBody!!.length > 75) {
            // Throws if commentBody is null. For example, a 100-character body becomes its first
            // 75 characters, with surrounding whitespace trimmed, plus "...", so at most 78
            // characters. A body of exactly 75 characters is shown in full.
            holder.postBody.text = model.commentBody!!.substring(0, 75).trim() + "..."
        } else
            holder.postBody.text = model.commentBody
        // The body becomes visible only here, after the user lookup succeeds, so it appears
        // together with the avatar.
        holder.postBody.visibility = View.VISIBLE
    }

    private fun showTimestamp(
        holder: CommentPreviewModelViewHolder,
        model: CommentModel
    ) {
        // Throws if the timestamp is null; the Firestore Timestamp is converted to epoch
        // milliseconds, which is the input getTimeAgo takes.
        val timestampMillis = model.timestamp!!.toDate().time
        val formattedTimestamp =
            AndroidUtil.getTimeAgo(timestampMillis, holder.itemView.context)
        holder.postTimestamp.text = formattedTimestamp
    }
}
