/*
 * Shows a paged feed of posts in RecyclerView rows and handles the row actions: like, comment,
 * share, open, edit and delete. Binding fills the time, like and comment views from the PostModel
 * at once. It then starts an author lookup whose result fills in the author, photo and body.
 * Recycled holders keep the bound post in itemView.tag, and the callbacks check it before writing.
 * Like and edit change the same PostModel instance in place and redraw from it. Delete writes only
 * to Firestore and Storage, and the companion DiffUtil callback decides which paged items are the
 * same and which have changed.
 */
package com.example.bottom_nav.adapter

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.ContextCompat.startActivity
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.bottom_nav.CommentActivity
import com.example.bottom_nav.PostActivity
import com.example.bottom_nav.R
import com.example.bottom_nav.databinding.RowRecentPostBinding
import com.example.bottom_nav.model.PostModel
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.DialogUtil
import com.example.bottom_nav.util.FirebaseUtil
import com.example.bottom_nav.util.notifications.SendLikeNotification
import com.google.android.material.chip.Chip
import com.google.firebase.firestore.FieldValue
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

/**
 * The companion object is the DiffUtil.ItemCallback handed to PagingDataAdapter, so paged updates
 * match rows by postId and rebind only when the compared fields differ.
 */
@Suppress("PrivatePropertyName")
class RecentPostPagingAdapter(context: Context) :
    PagingDataAdapter<PostModel, RecentPostPagingAdapter.PostViewHolder>(Companion) {

    /**
     * Holds the generated binding for one row, and every helper below reaches its views and
     * Context through this binding.
     */
    inner class PostViewHolder(var binding: RowRecentPostBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Everything read straight from the model, plus the menu and click listeners, is set in
         * this call. Author, photo and body appear only when the author lookup completes, and
         * position is captured for the menu.
         */
        fun bind(model: PostModel, position: Int) {
            // The alias lets the lambdas below name this ViewHolder explicitly rather than the
            // listener's own receiver.
            val holder = this
            // The row remembers the post it shows, so a lookup that ends after a rebind is dropped.
            itemView.tag = model

            // These three read only the model, so they draw before the author fetch returns.
            showTimestamp(this, model)
            showLikeState(this, model)
            showCommentCount(this, model)

            // The author lookup is asynchronous and writes into this holder when it completes,
            // unless the holder has been bound to another post meanwhile. When the author document
            // maps to no user, the profile picture and click targets are cleared. The progress bar
            // is hidden only when the fetch succeeds.
            val task = FirebaseUtil.allUserCollectionReference().document(model.authorId!!).get()
            // A Play Services Task listener added without an executor runs on the main thread, so
            // it may touch views directly.
            task.addOnCompleteListener {
                // Identity (!==), not equality, is compared, so even a rebind to an equal but
                // distinct PostModel instance discards this result.
                if (holder.itemView.tag !== model) return@addOnCompleteListener
                // On a failed fetch the listener writes nothing, so the name, picture, photo and
                // body views are left as they were.
                if (it.isSuccessful) {
                    // toObject yields null for a document that does not exist, which the else
                    // branch shows as a deleted account.
                    val user = it.result.toObject(UserModel::class.java)
                    if (user != null) {
                        holder.binding.userNameText.text = user.displayName
                        Glide.with(holder.binding.root.context)
                            .load(user.photoUrl)
                            .into(holder.binding.profilePic)
                        // Both the avatar and the name open the same profile dialog for the
                        // fetched user.
                        holder.binding.profilePic.setOnClickListener {
                            showAuthorProfile(holder, user)
                        }
                        holder.binding.userNameText.setOnClickListener{
                            showAuthorProfile(holder, user)
                        }
                        // Photo and body are drawn only here, so they appear together with the
                        // author's name.
                        showPhoto(holder, model)
                        showBody(holder, model)
                    } else {
                        holder.binding.userNameText.text =
                            holder.binding.root.context.getString(R.string.deleted_account)
                        // Clearing the Glide request also cancels any earlier load aimed at this
                        // recycled ImageView.
                        Glide.with(holder.binding.root.context).clear(holder.binding.profilePic)
                        // Removing the listeners stops a recycled row from opening the profile of
                        // the post it showed before.
                        holder.binding.profilePic.setOnClickListener(null)
                        holder.binding.userNameText.setOnClickListener(null)
                        showPhoto(holder, model)
                        showBody(holder, model)
                    }
                    holder.binding.recentPostProgressBar.visibility = View.GONE
                }
            }

            // The overflow menu is offered only on the current user's own posts, and deletePost
            // relies on this to build its Storage path.
            if (FirebaseUtil.getCurrentUserId() == model.authorId) {
                binding.postMenuOptions.visibility = View.VISIBLE
                binding.postMenuOptions.setOnClickListener {
                    showPopupMenu(model, holder, it, position)
                }
            } else {
                binding.postMenuOptions.visibility = View.GONE
            }

            // Listeners are recreated on every bind so they capture the model now shown, not one
            // from an earlier bind.
            binding.likeIcon.setOnClickListener {
                changeLikeState(holder, model)
            }

            binding.shareIcon.setOnClickListener{
                // The shared text is this fixed string, not the post's own content.
                sharePost(holder, "www.social-app.example")
            }

            binding.commentIcon.setOnClickListener {
                showCommnets(holder, model)
            }

            // Taps on the row that no child view consumes open the post detail screen.
            binding.root.setOnClickListener {
                showPostDetails(holder, model)
            }

        }
    }

    /**
     * The !! requires every bound position to hold a loaded post. getItem also tells the paging
     * library which position is being shown, which can trigger loading more pages.
     */
    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        val model = getItem(position)!!
        holder.bind(model, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        val binding = RowRecentPostBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PostViewHolder(binding)
    }



    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the row's Context is not an
     * Activity.
     */
    private fun showCommnets(holder: RecentPostPagingAdapter.PostViewHolder, model: PostModel) {
        val context = holder.binding.root.context
        val intent = Intent(context, CommentActivity::class.java).apply {
            putExtra("postId", model.postId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    private fun showPostDetails(holder: PostViewHolder, model: PostModel) {

        val context = holder.binding.root.context
        val intent = Intent(context, PostActivity::class.java).apply {
            // The post is passed by id under the "postId" key, the same key the comment screen
            // receives.
            putExtra("postId", model.postId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    private fun sharePost(holder: RecentPostPagingAdapter.PostViewHolder, postContent: String) {
        // ACTION_SEND with text/plain, wrapped in createChooser, makes the system show an app
        // picker every time rather than a remembered default.
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, postContent)
        }
        // ContextCompat.startActivity with a null options bundle simply starts the chooser from
        // the row's Context.
        startActivity(holder.binding.root.context, Intent.createChooser(shareIntent, "Share via"), null)
    }


    private fun showCommentCount(holder: PostViewHolder, model: PostModel) {

        // commentCount is a nullable number, and null and zero both hide the label. For example,
        // 12 shows the comment_count string filled with formatNumber(12).
        if (model.commentCount != null && model.commentCount!!.toInt() != 0) {
            holder.binding.postCommentCount.text = holder.binding.root.context.getString(
                R.string.comment_count,
                AndroidUtil.formatNumber(model.commentCount!!.toInt())
            )
            holder.binding.postCommentCount.visibility = View.VISIBLE
        } else {
            holder.binding.postCommentCount.visibility = View.GONE
        }
    }

    private fun showLikeState(holder: PostViewHolder, model: PostModel) {

        val currentUserUid = FirebaseUtil.getCurrentUserId().toString()
        // The like label counts the likedBy list, not the likeCount field. For example, three uids
        // in likedBy give the likes string filled with formatNumber(3).
        if (model.likedBy == null || model.likedBy!!.size == 0) {
            holder.binding.postLikeCount.visibility = View.GONE
        } else {
            holder.binding.postLikeCount.text =
                holder.binding.root.context.getString(
                    R.string.likes,
                    AndroidUtil.formatNumber(model.likedBy!!.size)
                )
            holder.binding.postLikeCount.visibility = View.VISIBLE
        }
        // A filled red heart marks posts whose likedBy contains the current uid. Otherwise the
        // outline heart is shown and its tint cleared.
        if (model.likedBy != null && model.likedBy!!.contains(currentUserUid)) {
            holder.binding.likeIcon.setImageResource(R.drawable.heart_puffy_filled)
            holder.binding.likeIcon.setColorFilter(Color.RED)
        } else {
            holder.binding.likeIcon.setImageResource(R.drawable.heart_puffy)
            holder.binding.likeIcon.clearColorFilter()
        }
        // This ends the spinner that changeLikeState shows, so every redraw leaves the icon
        // tappable again.
        holder.binding.likeProgressBar.visibility = View.GONE
        holder.binding.likeIcon.visibility = View.VISIBLE
    }


    private fun changeLikeState(holder: PostViewHolder, model: PostModel) {

        // While the update is in flight the icon is GONE, so it cannot be tapped again until
        // showLikeState restores it.
        holder.binding.likeProgressBar.visibility = View.VISIBLE
        holder.binding.likeIcon.visibility = View.GONE

        val currentUserUid = FirebaseUtil.getCurrentUserId().toString()
        val postRef = FirebaseUtil.allPostCollectionReference().document(model.postId!!)


        if (model.likedBy != null && model.likedBy!!.contains(currentUserUid)) {
            // Unliking removes the uid on the server first. Once that succeeds the local list is
            // trimmed and likeCount is rewritten as a string of the size of likedBy as stored, so
            // likes made by others since the page loaded count, for example 3 likers become "2".
            val updateTask = postRef.update("likedBy", FieldValue.arrayRemove(currentUserUid))
            updateTask.addOnCompleteListener {
                if (it.isSuccessful) {
                    model.likedBy!!.remove(currentUserUid)
                    FirebaseUtil.storeListSize(postRef, "likedBy", "likeCount")
                }
                // The redraw runs on failure too, so the spinner always ends. Since a failed
                // update leaves the model untouched, the heart returns to its previous state.
                if (holder.itemView.tag === model) showLikeState(holder, model)
            }
        } else {
            // Liking adds the uid with arrayUnion, so a repeated uid is not stored twice on the
            // server. Once that succeeds the local list is created on first like, so a post with no
            // likedBy becomes a one-element list, and likeCount is counted as when unliking.
            val updateTask = postRef.update("likedBy", FieldValue.arrayUnion(currentUserUid))
            updateTask.addOnCompleteListener {
                if (it.isSuccessful) {
                    if (model.likedBy == null) {
                        model.likedBy = ArrayList()
                    }
                    model.likedBy!!.add(currentUserUid)
                    FirebaseUtil.storeListSize(postRef, "likedBy", "likeCount")
                }
                if (holder.itemView.tag === model) showLikeState(holder, model)
            }
            // The notification is started as soon as a like is requested, before the server
            // confirms it. SendLikeNotification takes its Context from a property set just before
            // the call.
            SendLikeNotification.context = holder.itemView.context
            SendLikeNotification.startNotification(model)
        }
    }

    private fun showPhoto(holder: PostViewHolder, model: PostModel) {

        // Glide's RoundedCorners takes its radius in pixels, so the rounding does not scale with
        // screen density.
        val requestOptions = RequestOptions().transform(
            RoundedCorners(70)
        )

        // A null postPhoto hides the image view. A photo URL is loaded with a cross-fade and the
        // rounded-corner transform.
        if (model.postPhoto != null) {
            Glide.with(holder.binding.root.context)
                .load(model.postPhoto)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions)
                .into(holder.binding.postPhoto)
            holder.binding.postPhoto.visibility = View.VISIBLE
        } else {
            holder.binding.postPhoto.visibility = View.GONE
        }
    }

    private fun showBody(holder: PostViewHolder, model: PostModel) {
        // Only null hides the body, so an empty string leaves a visible empty text view.
        if (model.postBody != null) {
            holder.binding.postBody.text = model.postBody
            holder.binding.postBody.visibility = View.VISIBLE
        } else {
            holder.binding.postBody.visibility = View.GONE
        }
    }

    private fun showTimestamp(holder: PostViewHolder, model: PostModel) {
        // The Firestore Timestamp is turned into epoch milliseconds for getTimeAgo. The !!
        // requires every post to carry a timestamp.
        val postTimestamp: Long = model.timestamp!!.toDate().time
        holder.binding.postTimestamp.text =
            AndroidUtil.getTimeAgo(postTimestamp, holder.binding.root.context)
    }

    @SuppressLint("NonConstantResourceId")
    private fun showPopupMenu(model: PostModel, holder: PostViewHolder, v: View, position: Int) {
        // The popup is anchored to the tapped menu button, which is passed in as v.
        val popupMenu = PopupMenu(holder.binding.root.context, v)
        popupMenu.menuInflater.inflate(R.menu.post_options_menu, popupMenu.menu)

        val isCurrentUserPost = (model.authorId == FirebaseUtil.getCurrentUserId())

        // Edit and delete are shown only when the post's author is the current user, checked again
        // when the menu opens.
        popupMenu.menu.findItem(R.id.edit_post_option)?.isVisible = isCurrentUserPost
        popupMenu.menu.findItem(R.id.delete_post_option)?.isVisible = isCurrentUserPost
        popupMenu.menu.findItem(R.id.hide_post_option)?.isVisible = false
        popupMenu.menu.findItem(R.id.refresh_post_option)?.isVisible = false

        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.delete_post_option -> {
                    showDeleteConfirmationDialog(model, holder)
                    true
                }

                R.id.edit_post_option -> {
                    showEditPostDialog(holder, model)
                    true
                }

                R.id.hide_post_option -> {
                    hidePost(holder)
                    true
                }

                R.id.refresh_post_option -> {
                    notifyItemChanged(position)
                    true
                }

                else -> false

            }
        }
        popupMenu.show()
    }

    private fun hidePost(holder: PostViewHolder) {
        holder.binding.root.visibility = View.GONE
    }

    private fun showEditPostDialog(holder: PostViewHolder, model: PostModel) {
        // The layout is inflated with no parent because the AlertDialog supplies the container.
        val dialogView = LayoutInflater.from(holder.binding.root.context)
            .inflate(R.layout.dialog_create_post, null)
        val etPostBody = dialogView.findViewById<EditText>(R.id.create_post_edit_text) // EditText for post body
        val addPhotoButton = dialogView.findViewById<Chip>(R.id.add_post_photo_button)
        // The photo chip is hidden, so editing changes only the text.
        addPhotoButton.visibility = View.GONE
        etPostBody.setText(model.postBody)

        val builder =
            AlertDialog.Builder(holder.binding.root.context, R.style.MyDialogTheme)
        builder.setView(dialogView)
            .setTitle(holder.binding.root.context.getString(R.string.edit_post))
            .setCancelable(false)
            .setPositiveButton(holder.binding.root.context.getString(R.string.save)) { _, _ ->
                val postBody = etPostBody.text.toString().trim()

                // Text is trimmed first. An empty body is accepted only when a photo remains, so a
                // post keeps text or a photo: blank text on a photo post removes the body, while
                // blank text on a text-only post shows a toast and changes nothing.
                if (postBody.isEmpty() && model.postPhoto != null) {
                    // The Firestore update is not awaited, so the local model and row change at
                    // once whether or not the write succeeds.
                    FirebaseUtil.allPostCollectionReference().document(model.postId.toString())
                        .update("postBody", null)
                    model.postBody = null
                    holder.binding.postBody.visibility = View.GONE
                } else if (postBody.isNotEmpty()) {
                    FirebaseUtil.allPostCollectionReference().document(model.postId.toString())
                        .update("postBody", postBody)
                    model.postBody = postBody
                    holder.binding.postBody.text = postBody
                    holder.binding.postBody.visibility = View.VISIBLE
                } else {
                    Toast.makeText(
                        holder.binding.root.context,
                        holder.binding.root.context.getString(R.string.enter_something_to_post),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            .setNegativeButton(holder.binding.root.context.getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    private fun showAuthorProfile(holder: PostViewHolder, model: UserModel) {
        val context = holder.binding.root.context
        DialogUtil.showDialogProfile(context, model)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showDeleteConfirmationDialog(model: PostModel, holder: PostViewHolder) {
        val builder =
            AlertDialog.Builder(holder.binding.root.context, R.style.MyDialogTheme)

        val message = holder.binding.root.context.getString(R.string.want_to_delete_your_post)
        val spannableMessage = SpannableString(message)
        // The span covers the whole message, from 0 to its length, and colors it black regardless
        // of the dialog theme's text color.
        spannableMessage.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    holder.binding.root.context,
                    R.color.black
                )
            ),
            0, // start position
            spannableMessage.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setTitle(holder.binding.root.context.getString(R.string.delete_post))
        builder.setMessage(spannableMessage)
        // Only "yes" deletes, and "no" just dismisses the dialog.
        builder.setPositiveButton(holder.binding.root.context.getString(R.string.yes)) { _, _ ->
            deletePost(model)
        }

        builder.setNegativeButton(holder.binding.root.context.getString(R.string.no)) { dialog, _ ->
            dialog.dismiss()
        }
        // AlertDialog.Builder.show creates the dialog and displays it in one call.
        builder.show()
    }

    /**
     * The adapter's list is not changed here, so the row stays on screen until the paged data is
     * refreshed.
     */
    private fun deletePost(model: PostModel) {
        // The photo is removed from Storage only after the Firestore delete succeeds. The path is
        // post_photos/<current uid>/<postId>, and delete is offered only on posts whose author is
        // the current user.
        FirebaseUtil.allPostCollectionReference().document(model.postId.toString())
            .delete()
            .addOnCompleteListener {
                if (it.isSuccessful && model.postPhoto != null) {
                    val storage: FirebaseStorage = FirebaseStorage.getInstance()
                    val storageReference: StorageReference = storage.reference
                    val storageDelete: StorageReference =
                        storageReference.child("post_photos/${FirebaseUtil.getCurrentUserId()}/${model.postId}")
                    storageDelete.delete()
                }
            }
    }


    companion object : DiffUtil.ItemCallback<PostModel>() {
        override fun areItemsTheSame(oldItem: PostModel, newItem: PostModel): Boolean {
            // Two items count as the same post when their postIds are equal.
            return oldItem.postId == newItem.postId
        }

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: PostModel, newItem: PostModel): Boolean {
            // likedBy and authorId are not compared, so a change in likers that leaves likeCount
            // the same is treated as no change and the row is not rebound.
            return oldItem.postBody == newItem.postBody      &&
                    oldItem.postPhoto == newItem.postPhoto   &&
                    oldItem.timestamp == newItem.timestamp   &&
                    oldItem.commentCount == newItem.commentCount &&
                    oldItem.likeCount == newItem.likeCount

        }
    }
}
