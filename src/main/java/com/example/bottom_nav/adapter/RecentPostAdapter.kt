/*
 * Shows posts from a Firestore query as rows in a RecyclerView and handles the actions on each
 * row. For each row, the adapter sets the timestamp, like state and comment count at once, then
 * reads the author's user document before it fills in the name, avatar, photo and body. Callbacks
 * that finish later compare the row's tag with the model they started from, so they do not draw
 * onto a row that has been recycled for another post. Likes add or remove the current user's id in
 * the post's likedBy array, then update the local model and redraw the row. The author also gets a
 * menu for editing or deleting the post.
 */
package com.example.bottom_nav.adapter

import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.bottom_nav.CommentActivity
import com.example.bottom_nav.MainActivity
import com.example.bottom_nav.PostActivity
import com.example.bottom_nav.ProfileActivity
import com.example.bottom_nav.R
import com.example.bottom_nav.model.PostModel
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.DialogUtil
import com.example.bottom_nav.util.FirebaseUtil
import com.example.bottom_nav.util.notifications.SendLikeNotification
import com.firebase.ui.common.ChangeEventType
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.android.material.chip.Chip
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.storage.FirebaseStorage

import java.util.ArrayList

/**
 * FirestoreRecyclerAdapter gets PostModel objects from the live query described by options and
 * hands one to onBindViewHolder for each position.
 */
class RecentPostAdapter(options: FirestoreRecyclerOptions<PostModel>) : FirestoreRecyclerAdapter<PostModel, RecentPostAdapter.PostModelViewHolder>(options) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostModelViewHolder {
        // Passing false for attachToRoot leaves the inflated row detached, because RecyclerView
        // attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_recent_post , parent, false)
        return PostModelViewHolder(view)
    }

    /**
     * Only insertions and removals are reported. Other change types call no notify method, so a
     * row that is already bound keeps the model it was bound with until it is bound again for some
     * other reason.
     */
    override fun onChildChanged(type: ChangeEventType, snapshot: DocumentSnapshot, newIndex: Int, oldIndex: Int) {
        when (type) {
            ChangeEventType.ADDED -> notifyItemInserted(newIndex)
            ChangeEventType.REMOVED -> notifyItemRemoved(oldIndex)
            else -> Unit
        }
    }

    /**
     * Requires a non-null authorId and timestamp, or the !! checks throw. The author's name,
     * avatar, photo and body arrive later, from a separate user-document read, which is dropped
     * if the row has been bound to another post meanwhile (the row's tag is the post it shows).
     */
    override fun onBindViewHolder(holder: PostModelViewHolder, position: Int, model: PostModel) {
        // The identity comparisons in the user-read callback and in changeLikeState rely on this
        // tag being the exact model object.
        holder.itemView.tag = model
        showTimestamp(holder, model)
        showLikeState(holder, model)
        showCommentCount(holder, model)

        // Nothing is cached, so every bind, including every rebind of a recycled row, starts a new
        // read of the author's document.
        FirebaseUtil.allUserCollectionReference()
            .document(model.authorId!!)
            .get()
            .addOnCompleteListener {task->
                if (holder.itemView.tag !== model) return@addOnCompleteListener
                // When the read fails, nothing below runs: the progress bar keeps its visibility,
                // and the photo and body are not refreshed.
                if (task.isSuccessful){
                    val userModel = task.result.toObject(UserModel::class.java)
                    if (userModel != null){
                        holder.usernameText.text = userModel.displayName
                        Glide.with(holder.itemView.context)
                            .load(userModel.photoUrl)
                            .into(holder.profilePic)

                        holder.profilePic.setOnClickListener {
                            showAuthorProfile(holder, userModel)
                        }

                        holder.usernameText.setOnClickListener {
                            showAuthorProfile(holder, userModel)
                        }

                        showPhoto(holder, model)
                        showBody(holder,model)

                    } else{
                        // A null result means the author's document no longer exists. The click
                        // listeners are cleared so that a recycled row cannot open the profile of
                        // the author it showed before.
                        holder.usernameText.text = holder.itemView.context.getString(R.string.deleted_account)
                        Glide.with(holder.itemView.context).clear(holder.profilePic)
                        holder.profilePic.setOnClickListener(null)
                        holder.usernameText.setOnClickListener(null)
                        showPhoto(holder, model)
                        showBody(holder,model)
                    }
                    // The progress bar is hidden only after a successful read, whether or not an
                    // author was found.
                    holder.progressBar.visibility = View.GONE
                }
            }

        // Only the post's author sees the menu. The else branch matters because a recycled row may
        // still show the menu from the author's own post.
        if (FirebaseUtil.getCurrentUserId() == model.authorId){
            holder.postMenu.visibility = View.VISIBLE
            holder.postMenu.setOnClickListener { view ->
                showPopupMenu(model, holder, view, position)
            }
        } else{
            holder.postMenu.visibility = View.GONE
        }

        holder.likeIcon.setOnClickListener {
            changeLikeState(holder,model)
        }

        holder.shareIcon.setOnClickListener {
            // A post with no body shares the string form of its photo value instead.
            sharePost(holder ,model.postBody ?: model.postPhoto.toString())
        }

        holder.commentIcon.setOnClickListener {
            showCommnets(holder, model)
        }

        // Opening the details of a post happens only when the row sits inside one of these two
        // activities. Other hosts get no row click listener from this code.
        if(holder.itemView.context is MainActivity || holder.itemView.context is ProfileActivity){
            holder.itemView.setOnClickListener {
                showPostDetails(holder, model)
            }

        }

    }

    private fun showCommnets(holder: PostModelViewHolder, model: PostModel) {
        val context = holder.itemView.context
        val intent = Intent(context, CommentActivity::class.java)
        intent.putExtra("postId", model.postId)
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the row's context is not an
        // Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }


    private fun showPostDetails(holder: PostModelViewHolder, model: PostModel) {
        val context = holder.itemView.context
        val intent = Intent(context, PostActivity::class.java)
        intent.putExtra("postId", model.postId)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    private fun sharePost(holder: PostModelViewHolder,postContent :String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, postContent)

        // The chooser asks the user for a target app on every share, even when a default app has
        // been set.
        val chooserIntent = Intent.createChooser(intent, "Share via")
        ContextCompat.startActivity(holder.itemView.context, chooserIntent, null)
    }

    private fun showCommentCount(holder: PostModelViewHolder, model: PostModel) {
        // The comment count is stored as a string and parsed here. A null or "0" hides the label,
        // and text that is not a number makes parseInt throw NumberFormatException.
        if(model.commentCount == null || Integer.parseInt(model.commentCount)==0){
            holder.commentCount.visibility = View.GONE
        } else {
            holder.commentCount.text = holder.itemView.context.getString(R.string.comment_count,AndroidUtil.formatNumber(Integer.parseInt(model.commentCount!!)))
            holder.commentCount.visibility = View.VISIBLE
        }
    }

    private fun showLikeState(holder: PostModelViewHolder, model: PostModel) {
        // This id is the value compared against the entries of likedBy to decide which heart icon
        // to show.
        val id = FirebaseUtil.getCurrentUserId().toString()

        //showing likeCount (if Exists)
        if (model.likedBy == null || model.likedBy?.size == 0){
            holder.likeCount.visibility = View.GONE
        }else{
            // The count shown is the size of the likedBy list, not a stored count field. For
            // example, three ids in likedBy give formatNumber(3) inside the likes string.
            holder.likeCount.text = holder.itemView.context.getString(R.string.likes, AndroidUtil.formatNumber(model.likedBy!!.size))
            holder.likeCount.visibility = View.VISIBLE
        }

        //if not liked by current user -> outlined heart icon
        if (model.likedBy == null || !model.likedBy!!.contains(id)) {
            holder.likeIcon.setImageResource(R.drawable.heart_puffy)
            holder.likeIcon.clearColorFilter()

        //else filled red heart icon
        } else {
            holder.likeIcon.setImageResource(R.drawable.heart_puffy_filled)
            holder.likeIcon.setColorFilter(Color.RED)
        }
        // Hiding the spinner and showing the icon ends the loading state that changeLikeState
        // starts.
        holder.likeProgressBar.visibility = View.GONE
        holder.likeIcon.visibility = View.VISIBLE
    }


    private fun changeLikeState(holder: PostModelViewHolder, model: PostModel) {
        // The icon is swapped for a spinner so the user cannot tap again while the update is
        // running. showLikeState swaps them back when the update completes.
        holder.likeProgressBar.visibility = View.VISIBLE
        holder.likeIcon.visibility = View.GONE

        val id = FirebaseUtil.getCurrentUserId().toString()
        // A null postId makes !! throw before any update is sent.
        val postRef = FirebaseUtil.allPostCollectionReference().document(model.postId!!)

        //if liked by current user, currentUser removed from likedby array & likeCount is updated
        //to the size of likedBy as stored, which counts others' likes since the row was bound.
        if (model.likedBy != null && model.likedBy!!.contains(id)) {
            // arrayRemove takes out every copy of the id on the server. The local list is changed
            // only after success, so the model follows what was actually written.
            postRef.update("likedBy", FieldValue.arrayRemove(id))
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        model.likedBy!!.remove(id)
                        FirebaseUtil.storeListSize(postRef, "likedBy", "likeCount")
                    }
                    // The row is redrawn even after a failure so the spinner gives way to the
                    // unchanged icon. The tag check skips the redraw if the row now shows another
                    // post.
                    if (holder.itemView.tag === model) showLikeState(holder,model)
                }

        //else, currentUser added to the likedby list.
        } else {
            // arrayUnion adds the id only if it is missing on the server. This branch runs only
            // when the local list lacks the id, so the local add cannot create a duplicate.
            postRef.update("likedBy", FieldValue.arrayUnion(id))
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        if (model.likedBy==null){
                            model.likedBy = ArrayList()
                        }
                        model.likedBy!!.add(id)
                        FirebaseUtil.storeListSize(postRef, "likedBy", "likeCount")
                    }
                    if (holder.itemView.tag === model) showLikeState(holder,model)
                }

            // The notification is started as soon as the like is requested, without waiting for
            // the update's result.
            SendLikeNotification.context = holder.itemView.context
            SendLikeNotification.startNotification(model)
        }
    }

    private fun showPhoto(holder: PostModelViewHolder, model: PostModel) {

        // Glide's RoundedCorners takes the radius in pixels, so the corner size depends on the
        // screen density.
        val cornerRadius = 70
        val requestOptions = RequestOptions()
            .transform(RoundedCorners(cornerRadius))

        if (model.postPhoto != null){
            Glide.with(holder.itemView.context)
                .load(model.postPhoto)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions)
                .into(holder.postPic)

            holder.postPic.visibility = View.VISIBLE
        }else{
            // Posts with text only hide the image view altogether.
            holder.postPic.visibility = View.GONE
        }
    }
    private fun showBody(holder: PostModelViewHolder, model: PostModel) {
        // A null body hides the text view. The edit dialog stores null when a post with a photo
        // has its text cleared.
        if (model.postBody != null){
            holder.postBody.text = model.postBody
            holder.postBody.visibility = View.VISIBLE
        }else{
            holder.postBody.visibility = View.GONE
        }
    }
    private fun showTimestamp(holder: PostModelViewHolder, model: PostModel) {

        // A null timestamp makes !! throw. The Firestore Timestamp is turned into epoch
        // milliseconds for the relative-time helper.
        val postTimeMillis = model.timestamp!!.toDate().time
        val timeAgo = AndroidUtil.getTimeAgo(postTimeMillis , holder.itemView.context)
        holder.postTimestamp.text = timeAgo

    }

    private fun showPopupMenu(model: PostModel, holder: PostModelViewHolder, view: View, pos: Int) {
        val popupMenu = PopupMenu(holder.itemView.context,view)
        popupMenu.menuInflater.inflate(R.menu.post_options_menu,popupMenu.menu)

        // The menu is opened only from the listener that the author check at bind time sets up, so
        // this is true whenever that author check still holds.
        val isCurrentUser = model.authorId == FirebaseUtil.getCurrentUserId()

        //setting the visibility of edit & delete options according to choice
        popupMenu.menu.findItem(R.id.edit_post_option)?.setVisible(isCurrentUser)
        popupMenu.menu.findItem(R.id.delete_post_option)?.setVisible(isCurrentUser)
        //making hideOption & refreshOption invisible
        popupMenu.menu.findItem(R.id.hide_post_option)?.setVisible(false)
        popupMenu.menu.findItem(R.id.refresh_post_option)?.setVisible(false)

        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.delete_post_option -> {
                    showDeleteConfirmationDialog(model, holder)
                    true
                }
                R.id.edit_post_option -> {
                    showEditPostDialog(holder , model)
                    true
                }
                R.id.hide_post_option -> {
                    hidePost(holder)
                    true
                }
                R.id.refresh_post_option -> {
                    // pos is the adapter position captured when the row was bound.
                    notifyItemChanged(pos)
                    true
                }
                else -> false
            }

        }
        popupMenu.show()
    }

    private fun hidePost(holder: PostModelViewHolder) {
        // Only this view is hidden. The post document and the adapter's items are left as they
        // are.
        holder.itemView.visibility = View.GONE
    }

    private fun showEditPostDialog(holder: PostModelViewHolder, model: PostModel) {
        // The create-post layout is reused for editing. Its photo chip is hidden because the edit
        // changes only the text.
        val view = LayoutInflater.from(holder.itemView.context).inflate(R.layout.dialog_create_post , null)
        val dialogEditPost = view.findViewById<EditText>(R.id.create_post_edit_text)
        view.findViewById<Chip>(R.id.add_post_photo_button).visibility = View.GONE
        dialogEditPost.setText(model.postBody)
        // setCancelable(false) means only the two buttons can close the dialog.
        android.app.AlertDialog.Builder(holder.itemView.context, R.style.MyDialogTheme)
            .setView(view)
            .setTitle(holder.itemView.context.getString(R.string.edit_post))
            .setCancelable(false)
            .setPositiveButton(holder.itemView.context.getString(R.string.save)){ _ , _ ->
                val text = (dialogEditPost.text.toString().trim())
                // Input is trimmed first, so "  hi  " is saved as "hi". Blank input clears the
                // body only if a photo remains. Blank input on a text-only post shows a toast and
                // saves nothing. The row and model are updated without waiting for the write to
                // finish.
                if (text.isEmpty() && model.postPhoto != null){
                    FirebaseUtil.allPostCollectionReference().document(model.postId.toString()).update("postBody", null)
                    model.postBody = null
                    holder.postBody.visibility = View.GONE

                } else if (text.isNotEmpty()){
                    FirebaseUtil.allPostCollectionReference().document(model.postId.toString()).update("postBody", text)
                    model.postBody = text
                    holder.postBody.text = text
                    holder.postBody.visibility = View.VISIBLE

                } else{
                    Toast.makeText(holder.itemView.context,holder.itemView.context.getString(R.string.enter_something_to_post), Toast.LENGTH_SHORT).show()
                }

            }
            .setNegativeButton(holder.itemView.context.getString(R.string.cancel)){ dialog , _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    private fun showAuthorProfile(holder: PostModelViewHolder, model: UserModel) {
        DialogUtil.showDialogProfile(holder.itemView.context, model)
    }

    private fun showDeleteConfirmationDialog(model: PostModel, holder: PostModelViewHolder) {
        val builder = android.app.AlertDialog.Builder(holder.itemView.context, R.style.MyDialogTheme)
        val title = holder.itemView.context.getString(R.string.delete_post)
        // The span colours the whole message black, whatever text colour the dialog theme sets.
        val message = SpannableString(holder.itemView.context.getString(R.string.want_to_delete_your_post))
        message.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(holder.itemView.context, R.color.black)),
            0,
            message.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setTitle(title)
        builder.setMessage(message)
        // After the document is deleted, the query listener reports a REMOVED event, and
        // onChildChanged then takes the row out.
        builder.setPositiveButton(holder.itemView.context.getString(R.string.yes)) { _, _ ->
            // Handle delete post
            deletePost(model)
        }
        builder.setNegativeButton(holder.itemView.context.getString(R.string.no)) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    private fun deletePost(model: PostModel) {
        // The photo is deleted from storage only after the document delete succeeds. The path
        // uses the current user's id, which is the author's id, since only the author can reach
        // this.
        FirebaseUtil.allPostCollectionReference().document(model.postId.toString()).delete()
            .addOnCompleteListener {
                // The photo is stored at post_photos/<user id>/<post id>. The result of deleting
                // it is not checked.
                if (it.isSuccessful && model.postPhoto != null){
                    val firebaseStorage = FirebaseStorage.getInstance().reference
                    firebaseStorage.child("post_photos" + "/"
                            + FirebaseUtil.getCurrentUserId() + "/" +  model.postId)
                        .delete()
                }
            }
    }

    /**
     * The holder looks up each child view once, when the row is inflated, so binding a row does
     * not search the view tree again.
     */
    class PostModelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val usernameText: TextView = itemView.findViewById(R.id.user_name_text)
        val profilePic: ImageView = itemView.findViewById(R.id.profilePic)
        val postPic: ImageView = itemView.findViewById(R.id.post_photo)
        val postBody: TextView = itemView.findViewById(R.id.post_body)
        val hiddenTextView: TextView = itemView.findViewById(R.id.hidden_post_text_view)
        val postTimestamp: TextView = itemView.findViewById(R.id.post_timestamp)
        val progressBar: ProgressBar = itemView.findViewById(R.id.recent_post_progressBar)
        val postMenu: ImageButton = itemView.findViewById(R.id.post_menu_options)
        val likeIcon: ImageButton = itemView.findViewById(R.id.like_icon)
        val likeProgressBar: ProgressBar = itemView.findViewById(R.id.like_progressBar)
        val likeCount: TextView = itemView.findViewById(R.id.post_like_count)
        val commentCount: TextView = itemView.findViewById(R.id.post_comment_count)
        val commentIcon: ImageButton = itemView.findViewById(R.id.comment_icon)
        val shareIcon: ImageButton = itemView.findViewById(R.id.share_icon)
    }
}
