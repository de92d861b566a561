/*
 * Shows the comments of one post in a RecyclerView fed by a Firestore query, and lets the reader
 * like, copy or delete them. Each bind fills the body, age, like state and long-press menu from
 * the model at once, then hides the body until the author's user document is read and fills the
 * name and picture. A like tap writes to the comment's likedBy array, then edits the local model
 * and redraws from it. The row's tag ties each async callback to the model it was started for, and
 * callbacks check it before touching views.
 */
package com.example.bottom_nav.adapter

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.example.bottom_nav.R
import com.example.bottom_nav.model.CommentModel
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.DialogUtil
import com.example.bottom_nav.util.FirebaseUtil
import com.firebase.ui.common.ChangeEventType
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.android.material.chip.Chip
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue

/**
 * Builds on FirebaseUI's FirestoreRecyclerAdapter, which keeps the snapshot list and calls
 * onBindViewHolder with the parsed model for each position; the options fix the query and model
 * class.
 */
class CommentAdapter(options: FirestoreRecyclerOptions<CommentModel>) :
    FirestoreRecyclerAdapter<CommentModel, CommentAdapter.CommentModelViewHolder>(options) {
    /**
     * Without a call to super, only insertions and removals reach the RecyclerView, so a changed
     * or moved document sends no notify from here; a like written by another user does not redraw
     * a row through this path.
     */
    override fun onChildChanged(
        type: ChangeEventType,
        snapshot: DocumentSnapshot,
        newIndex: Int,
        oldIndex: Int
    ) {
        when (type) {
            ChangeEventType.ADDED -> {
                notifyItemInserted(newIndex)
            }

            ChangeEventType.REMOVED -> {
                notifyItemRemoved(oldIndex)

            }
            else -> {}
        }
    }

    /**
     * Inflated with attachToRoot false, so the RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentModelViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_recent_comment, parent, false)
        return CommentModelViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: CommentModelViewHolder,
        position: Int,
        model: CommentModel,
    ) {
        // The row's tag is the comment it shows, so an author lookup that ends after the row has
        // been bound to another comment is dropped.
        holder.itemView.tag = model
        showBody(holder, model)
        showTimestamp(holder, model)
        showLikeState(holder, model)
        showCommentOptions(holder, model)

        // Hidden right after showBody made it visible, so the text appears together with the
        // author; INVISIBLE keeps its space so the row height does not jump.
        holder.postBody.visibility = View.INVISIBLE

        // commentatorId must be set, or the !! throws during the bind.
        FirebaseUtil.allUserCollectionReference().document(model.commentatorId!!).get()
            .addOnCompleteListener {
                if (holder.itemView.tag !== model) return@addOnCompleteListener
                if (it.isSuccessful) {
                    // toObject gives null when the user document does not exist, which is how the
                    // deleted-account branch is reached.
                    val user: UserModel? = it.result.toObject(UserModel::class.java)
                    if (user != null) {
                        holder.usernameText.text = user.displayName
                        Glide.with(holder.itemView.context)
                            .load(user.photoUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(holder.profilePic)
                        // Listeners are set here and cleared in the else branch, so a recycled row
                        // never keeps an earlier author's profile handler.
                        holder.profilePic.setOnClickListener { showAuthorProfile(holder, user) }
                        holder.usernameText.setOnClickListener { showAuthorProfile(holder, user) }
                    } else {
                        //User deleted account but his comments remained
                        holder.usernameText.text =
                            holder.itemView.context.getString(R.string.deleted_account)
                        Glide.with(holder.itemView.context).clear(holder.profilePic)
                        holder.profilePic.setOnClickListener(null)
                        holder.usernameText.setOnClickListener(null)
                    }
                    // These switch only on a successful read; after a failed read the row keeps
                    // its spinner and hidden body.
                    holder.progressBar.visibility = View.GONE
                    holder.postBody.visibility = View.VISIBLE
                }
            }
        // The handler captures this bind's model, so a tap acts on the comment shown now; each
        // rebind replaces it.
        holder.likeIcon.setOnClickListener {
            changeLikeState(holder, model)
        }

    }

    /**
     * Returning true from the long-press consumes it, so no click follows the dialog.
     */
    private fun showCommentOptions(holder: CommentModelViewHolder, model: CommentModel) {
        holder.itemView.setOnLongClickListener {
            val view: View = LayoutInflater.from(holder.itemView.context).inflate(R.layout.dialog_comment_options, null)
            val optionsDialogBuilder = AlertDialog.Builder(holder.itemView.context, R.style.MyDialogTheme).setView(view)

            val deleteChip = view.findViewById<Chip>(R.id.delete_message_chip)
            val copyChip = view.findViewById<Chip>(R.id.copy_message_chip)

            // Delete is offered only when the comment's author id equals the current user id as a
            // string.
            if (model.commentatorId != FirebaseUtil.getCurrentUserId().toString()) {
                deleteChip.visibility = View.GONE
            }

            // Created before the chip listeners are set, so both can dismiss it.
            val mDialog = optionsDialogBuilder.create()

            deleteChip.setOnClickListener {
                // After the delete completes, whether it succeeded or not, the post's commentCount
                // is written as the string form of the adapter's itemCount at that moment; postId
                // and commentId must be set.
                FirebaseUtil.allCommentsCollectionReference(model.postId!!)
                    .document(model.commentId!!).delete().addOnCompleteListener {
                        FirebaseUtil.allPostCollectionReference().document(model.postId!!)
                            .update(
                                "commentCount", "${itemCount}"
                            )
                    }
                mDialog.dismiss()
            }

            copyChip.setOnClickListener {
                val clipboard: ClipboardManager =
                    holder.itemView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Only the comment text is copied, under the label "message".
                val clip = ClipData.newPlainText("message", model.commentBody)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(
                    holder.itemView.context,
                    "Message copied to clipboard",
                    Toast.LENGTH_SHORT
                ).show()
                mDialog.dismiss()
            }
            mDialog.show()
            true
        }
    }

    /**
     * Draws from the local model only, which changeLikeState edits after each write. For example,
     * a likedBy of two ids shows the likes string with 2, while a null or empty list hides the
     * count but keeps its space.
     */
    private fun showLikeState(holder: CommentModelViewHolder, model: CommentModel) {
        val currentUserId = FirebaseUtil.getCurrentUserId().toString()
        if (model.likedBy == null || model.likedBy?.size == 0) {
            holder.likeCount.visibility = View.INVISIBLE
        } else {
            holder.likeCount.visibility = View.VISIBLE
            holder.likeCount.text =
                holder.itemView.context.getString(R.string.likes, model.likedBy!!.size)
        }
        // Both branches set the image and filter because a recycled holder may still show the
        // other state.
        if (model.likedBy != null &&
            model.likedBy!!.contains(currentUserId)
        ) {
            //User has liked this comment
            holder.likeIcon.setImageResource(R.drawable.heart_puffy_filled)
            holder.likeIcon.setColorFilter(Color.RED)
        } else {
            //User has not liked this comment
            holder.likeIcon.setImageResource(R.drawable.heart_puffy)
            holder.likeIcon.clearColorFilter()
        }
        // Ends the loading state that changeLikeState starts.
        holder.likeProgressBar.visibility = View.GONE
        holder.likeIcon.visibility = View.VISIBLE
    }

    /**
     * Swaps the icon for a spinner, then adds or removes the user's id in the stored likedBy array
     * depending on the local model; the redraw runs whether or not the write succeeded, which
     * brings the icon back.
     */
    private fun changeLikeState(holder: CommentModelViewHolder, model: CommentModel) {
        holder.likeProgressBar.visibility = View.VISIBLE
        holder.likeIcon.visibility = View.INVISIBLE
        val currentUserId: String = FirebaseUtil.getCurrentUserId().toString()
        val commentRef = FirebaseUtil
            .allCommentsCollectionReference(model.postId!!)
            .document(model.commentId!!)
        if (model.likedBy != null &&
            model.likedBy!!.contains(currentUserId)
        ) { //If already liked, Remove your like
            // arrayRemove deletes every copy of the id from the stored array.
            commentRef.update("likedBy", FieldValue.arrayRemove(currentUserId))
                .addOnCompleteListener {
                    // Once the arrayRemove succeeds, the count is written as a string of the size
                    // of likedBy as stored, so others' likes since the bind count, e.g. 3 likes
                    // gives "2".
                    if (it.isSuccessful) {
                        FirebaseUtil.storeListSize(commentRef, "likedBy", "likeCount")
                        // The local list changes only after success, so a failed write leaves the
                        // old state drawn.
                        model.likedBy!!.remove(currentUserId)
                    }
                    // Skipped when the row now shows another comment; the model was still changed,
                    // so that comment's next bind is correct.
                    if (holder.itemView.tag === model) showLikeState(holder, model)
                }
        } else {
            // arrayUnion adds the id only if it is absent, so repeated taps do not store it twice.
            commentRef.update("likedBy", FieldValue.arrayUnion(currentUserId))
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        // A comment nobody has liked may have a null likedBy, so a list is made
                        // before adding.
                        if (model.likedBy == null) {
                            model.likedBy = ArrayList()
                        }
                        model.likedBy!!.add(currentUserId)
                        // Counted from likedBy as stored, so 0 likes gives "1", stored as a string.
                        FirebaseUtil.storeListSize(commentRef, "likedBy", "likeCount")
                    }
                    if (holder.itemView.tag === model) showLikeState(holder, model)
                }
        }
    }

    /**
     * Makes the text visible; onBindViewHolder hides it again until the author loads.
     */
    @SuppressLint("StringFormatMatches")
    private fun showBody(holder: CommentModelViewHolder, model: CommentModel) {
        holder.postBody.text = model.commentBody
        holder.postBody.visibility = View.VISIBLE
    }

    private fun showTimestamp(holder: CommentModelViewHolder, model: CommentModel) {
        // timestamp must be set; its epoch milliseconds are turned into a relative age label by
        // getTimeAgo.
        val time = model.timestamp!!.toDate().time
        holder.postTimestamp.text = AndroidUtil.getTimeAgo(time, holder.itemView.context)
    }

    /**
     * Opens the profile dialog for the author read in onBindViewHolder, using the row's context.
     */
    private fun showAuthorProfile(holder: CommentModelViewHolder, model: UserModel) {
        DialogUtil.showDialogProfile(holder.itemView.context, model)
    }

    /**
     * Deletes only the comment document and leaves the post's commentCount as it is.
     */
    private fun deleteComment(model: CommentModel) {
        FirebaseUtil.allCommentsCollectionReference(model.postId!!).document(model.commentId!!)
            .delete()
    }

    /**
     * Every view is looked up once per holder, so binds reuse the references; each id must exist
     * in the row layout, or creating the holder throws because the fields are non-null.
     */
    class CommentModelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val usernameText: TextView = itemView.findViewById(R.id.user_name_text)
        val profilePic: ImageView = itemView.findViewById(R.id.profile_pic_image_view)
        val postBody: TextView = itemView.findViewById(R.id.post_body)
        val postTimestamp: TextView = itemView.findViewById(R.id.post_timestamp)
        val progressBar: ProgressBar = itemView.findViewById(R.id.recent_post_progressBar)

        //Action Buttons
        val likeIcon: ImageButton = itemView.findViewById(R.id.like_icon)
        val likeProgressBar: ProgressBar = itemView.findViewById(R.id.like_progressBar)
        val likeCount: TextView = itemView.findViewById(R.id.post_like_count)
        val postPic: ImageView = itemView.findViewById(R.id.post_photo)
        val postMenu: ImageButton = itemView.findViewById(R.id.post_menu_options)
        val hiddenTextView: TextView = itemView.findViewById(R.id.hidden_post_text_view)
        val commentIcon: ImageButton = itemView.findViewById(R.id.comment_icon)
        val shareIcon: ImageButton = itemView.findViewById(R.id.share_icon)
    }
}
