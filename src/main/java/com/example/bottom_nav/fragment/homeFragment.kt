/*
 * Shows a paged feed of posts that can be switched between a most-recent and a most-liked stream
 * from HomeViewModel, and lets the user write a new post in a dialog. Tapping either chip
 * recolours both chips, cancels the running collector held in postsJob, and starts collecting the
 * other stream into the single shared paging adapter. Opening the dialog creates a fresh PostModel
 * with a generated id. The id names both the post document and the storage path of its photo, so a
 * picked image is uploaded, and its download URL stored in the model, before the positive button
 * saves the post. The dialog's views and postModel are fields shared with the picker result and
 * upload callbacks, so picking a photo only works after showCreatePostDialog has assigned them.
 */
package com.example.bottom_nav.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.example.bottom_nav.PostActivity
import com.example.bottom_nav.R
import com.example.bottom_nav.adapter.LoadStateAdapter
import com.example.bottom_nav.adapter.RecentPostPagingAdapter
import com.example.bottom_nav.model.PostModel
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.FirebaseUtil
import com.example.bottom_nav.viewModels.HomeViewModel
import com.google.android.material.chip.Chip
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.Timestamp
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@AndroidEntryPoint
class homeFragment : Fragment() {
    /**
     * Built on first use with requireContext(); the first use is in setupRecyclerView during
     * onCreateView, when a context is attached.
     */
    private val postAdater by lazy { RecentPostPagingAdapter(requireContext()) }
    private val viewModel: HomeViewModel by viewModels()
    private lateinit var createPostButton:FloatingActionButton
    private lateinit var mostLikedButton: Chip
    private lateinit var mostRecentButton: Chip
    private lateinit var postPhotoPreview: ImageView
    private lateinit var photoPreviewProgressBar: ProgressBar
    /**
     * Replaced each time the dialog opens; the photo upload, the save and the cancel cleanup all
     * read its postId.
     */
    private lateinit var postModel: PostModel
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    /** The collector feeding the adapter the chosen order; the next choice cancels it. */
    private var postsJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        mostLikedButton = view.findViewById(R.id.most_liked_chip)
        mostRecentButton = view.findViewById(R.id.most_recent_chip)
        // Marks most liked as selected and unselects most recent, then restarts the feed on the
        // most-liked stream.
        mostLikedButton.setOnClickListener {
            mostRecentButton.chipBackgroundColor = ContextCompat.getColorStateList(requireContext(), R.color.white)
            mostRecentButton.chipIconTint = ContextCompat.getColorStateList(requireContext(), R.color.black)
            mostRecentButton.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.black))
            mostRecentButton.chipStrokeColor = ContextCompat.getColorStateList(requireContext(), R.color.light_gray)
            mostLikedButton.chipBackgroundColor = ContextCompat.getColorStateList(requireContext(), R.color.black)
            mostLikedButton.chipIconTint = ContextCompat.getColorStateList(requireContext(), R.color.white)
            mostLikedButton.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.white))
            mostLikedButton.chipStrokeColor = ContextCompat.getColorStateList(requireContext(), R.color.black)

            // Cancels the previous collector first, so only one stream keeps submitting pages into
            // the shared adapter.
            postsJob?.cancel()
            // Collecting in the view lifecycle scope stops the collection when the fragment's view
            // is destroyed.
            postsJob = viewLifecycleOwner.lifecycleScope.launch {
                viewModel.getAllMostLikedPosts().collect { postAdater.submitData(it) }
            }
        }
        // Mirror of the most-liked handler: restores the default selection and switches the
        // adapter back to the most-recent stream.
        mostRecentButton.setOnClickListener {
            mostLikedButton.chipBackgroundColor = ContextCompat.getColorStateList(requireContext(), R.color.white)
            mostLikedButton.chipIconTint = ContextCompat.getColorStateList(requireContext(), R.color.black)
            mostLikedButton.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.black))
            mostLikedButton.chipStrokeColor = ContextCompat.getColorStateList(requireContext(), R.color.light_gray)
            mostRecentButton.chipBackgroundColor = ContextCompat.getColorStateList(requireContext(), R.color.black)
            mostRecentButton.chipIconTint = ContextCompat.getColorStateList(requireContext(), R.color.white)
            mostRecentButton.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.white))
            mostRecentButton.chipStrokeColor = ContextCompat.getColorStateList(requireContext(), R.color.black)

            postsJob?.cancel()
            postsJob = viewLifecycleOwner.lifecycleScope.launch {
                viewModel.getAllPosts().collect { postAdater.submitData(it) }
            }
        }
        createPostButton = view.findViewById(R.id.create_post_button)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        recyclerView = view.findViewById(R.id.posts_recycler_view)

        // Must come after the lookups above, because it styles both chips and uses the swipe
        // layout and recycler view.
        setupRecyclerView()

        createPostButton.setOnClickListener { showCreatePostDialog() }

        // refresh() reloads from the first page. The spinner is cleared here, but the load-state
        // listener added in setupRecyclerView turns it on again while the refresh load runs.
        swipeRefreshLayout.setOnRefreshListener {
            CoroutineScope(Dispatchers.Main).launch {
                postAdater.refresh()
                swipeRefreshLayout.isRefreshing = false
            }
        }
        return view
    }

    private fun setupRecyclerView() {
        // Starting state marks "most recent" as selected, matching the most-recent stream collected
        // below.
        mostLikedButton.chipBackgroundColor = ContextCompat.getColorStateList(requireContext(), R.color.white)
        mostLikedButton.chipIconTint = ContextCompat.getColorStateList(requireContext(), R.color.black)
        mostLikedButton.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.black))
        mostLikedButton.chipStrokeColor = ContextCompat.getColorStateList(requireContext(), R.color.light_gray)
        mostRecentButton.chipBackgroundColor = ContextCompat.getColorStateList(requireContext(), R.color.black)
        mostRecentButton.chipIconTint = ContextCompat.getColorStateList(requireContext(), R.color.white)
        mostRecentButton.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.white))
        mostRecentButton.chipStrokeColor = ContextCompat.getColorStateList(requireContext(), R.color.black)

        val layoutManager = LinearLayoutManager(context)

        // Keeps up to 30 off-screen item views ready to reuse without rebinding.
        recyclerView.setItemViewCacheSize(30)

        recyclerView.layoutManager = layoutManager

        // The header and footer show prepend and append load states; their retry callbacks rerun
        // failed page loads.
        recyclerView.adapter = postAdater.withLoadStateHeaderAndFooter(
            header = LoadStateAdapter { postAdater.retry() },
            footer = LoadStateAdapter { postAdater.retry() })

        // Ties the swipe spinner to the refresh load state, so it spins during the first load and
        // during any reload.
        postAdater.addLoadStateListener { loadState ->
            swipeRefreshLayout.isRefreshing = loadState.refresh is LoadState.Loading
        }
        // postsJob is still null on the first run, so the cancel only matters if a collector was
        // already running.
        postsJob?.cancel()
        postsJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getAllPosts().collect { postAdater.submitData(it) }
        }
    }

    private fun showCreatePostDialog() {
        // Inflated with no parent because the dialog supplies the container.
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_create_post, null)

        val postEditText = dialogView.findViewById<EditText>(R.id.create_post_edit_text)
        val addPhotoButton = dialogView.findViewById<Chip>(R.id.add_post_photo_button)
        postPhotoPreview = dialogView.findViewById(R.id.post_photo_preview)
        photoPreviewProgressBar = dialogView.findViewById(R.id.photo_preview_progressBar)
        // A new id for each dialog; a photo picked in this dialog is uploaded under this id and
        // deleted under it on cancel.
        postModel = PostModel(postId = AndroidUtil.generateUniqueId())
        addPhotoButton.setOnClickListener {
            addPostPhoto()
        }

        val dialogTitle = getString(R.string.create_post)

        val dialog = AlertDialog.Builder(requireContext(), R.style.MyDialogTheme)
            .setView(dialogView)
            .setTitle(dialogTitle)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.post)) { dialog, _ ->
                val postBody = postEditText.text.toString().trim()
                // The author and time are filled in when Post is pressed, not when the dialog
                // opens.
                postModel.authorId = FirebaseUtil.getCurrentUserId().toString()
                postModel.timestamp = Timestamp.now()
                if (postBody.isNotEmpty())
                    postModel.postBody = postBody
                // Text such as "   " trims to "" and, with no uploaded photo, shows the message
                // and writes nothing.
                if (postBody.isEmpty() && postModel.postPhoto == null) {
                    AndroidUtil.toastMessage(requireContext(), getString(R.string.enter_something_to_post))
                    return@setPositiveButton

                }
                // Writes the model as the document keyed by its postId, replacing any document
                // already under that id.
                FirebaseUtil.allPostCollectionReference()
                    .document(postModel.postId!!)
                    .set(postModel)
                    .addOnCompleteListener {
                        // Dismissed on completion whether the write succeeded or failed.
                        dialog.dismiss()
                        // Once the user has left this page there is nothing to show on.
                        val root = view ?: return@addOnCompleteListener
                        if (!it.isSuccessful) {
                            AndroidUtil.toastMessage(root.context, "${it.exception?.message}")
                            return@addOnCompleteListener
                        }

                        val snackbar = Snackbar.make(
                            root,
                            getString(R.string.post_published),
                            Snackbar.LENGTH_SHORT
                        )
                            .setAction(getString(R.string.see_post)) {
                                // Opens the new post in PostActivity, passing its id under the
                                // "postId" extra.
                                val intent = Intent(requireContext(), PostActivity::class.java)
                                intent.putExtra("postId", postModel.postId)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                            }
                        snackbar.show()
                    }

            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
                // Cancelling deletes a photo already uploaded for this post id. The metadata
                // lookup succeeds only when the file exists, so the delete runs only then.
                val photoReference = FirebaseUtil.getPostPhotoReference(postModel.postId!!)
                photoReference.metadata.addOnSuccessListener {
                    // File exists, delete it
                    photoReference.delete()
                }
            }
            .create()

        dialog.show()
    }

    private fun addPostPhoto() {
        // Asks for an image from external media; the result comes back to onActivityResult under
        // PICK_IMAGE_REQUEST_CODE.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, cancelled picks and empty results are ignored.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val selectedImageUri: Uri = data.data!!
            // Hides the old preview and shows the spinner until the upload finishes.
            postPhotoPreview.visibility = View.GONE
            photoPreviewProgressBar.visibility = View.VISIBLE
            uploadPostPhoto(selectedImageUri)
        }
    }

    private fun uploadPostPhoto(imageUri: Uri) {
        // Same path the cancel button deletes. Picking again in the same dialog uploads to the
        // same path, replacing the earlier file.
        val storageReference = FirebaseUtil.getPostPhotoReference(postModel.postId!!)
        val uploadTask = storageReference.putFile(imageUri)
        // Rethrowing the upload error fails the chained task, so the download URL is requested
        // only after the upload succeeds. On failure, postPhoto stays unset and a message shows.
        uploadTask.continueWithTask { task ->
            if (!task.isSuccessful) {
                task.exception?.let {
                    throw it
                }
            }
            storageReference.downloadUrl
        }.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The task result is the download URI, stored as a string.
                val downloadUri = task.result.toString()
                updatePostPhotoUrl(downloadUri)
            } else {
                photoPreviewProgressBar.visibility = View.GONE
                AndroidUtil.toastMessage(photoPreviewProgressBar.context, "${task.exception?.message}")
            }
        }
    }

    private fun updatePostPhotoUrl(photoUrl: String) {
        // Rounds the preview's corners with a radius of 70 pixels.
        val roundCorner = RequestOptions().transform(RoundedCorners(70))
        // Setting postPhoto lets the Post button accept a post with no text and saves the URL with
        // the post.
        postModel.postPhoto = photoUrl
        Glide
            .with(this)
            .load(postModel.postPhoto)
            .apply(roundCorner)
            .into(postPhotoPreview)

        postPhotoPreview.visibility = View.VISIBLE
        photoPreviewProgressBar.visibility = View.GONE

    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the result of the image picker.
         */
        private const val PICK_IMAGE_REQUEST_CODE = 234
    }
}
