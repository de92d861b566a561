/*
 * Shows the signed-in user's profile: one fetch of the user document fills `currentUser` and the
 * name, bio, follower count and photo, while paged posts from `ProfileViewModel` stream into
 * `RecentPostPagingAdapter`. Taps on the name or bio open dialogs that write one field to the user
 * document, then update `currentUser` and the view only on success. A photo change runs gallery
 * pick, then `onActivityResult`, then a square UCrop, then `onActivityResult` again, then a
 * Storage upload, a download URL and a `photoUrl` write. Logout drops the messaging topic and
 * token, signs out and hands over to `LoginActivity`.
 */
package com.example.bottom_nav.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Spanned
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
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
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.paging.LoadState
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.example.bottom_nav.R
import com.example.bottom_nav.SettingsActivity
import com.example.bottom_nav.adapter.LoadStateAdapter
import com.example.bottom_nav.adapter.RecentPostPagingAdapter
import com.example.bottom_nav.login.LoginActivity
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.tools.LetterInputFilter
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.FirebaseUtil
import com.example.bottom_nav.viewModels.ProfileViewModel
import com.google.android.gms.tasks.Task
import com.google.android.material.chip.Chip
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.storage.FirebaseStorage
import com.yalantis.ucrop.UCrop

import dagger.hilt.android.AndroidEntryPoint

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Hilt injection lets `viewModels()` supply the `ProfileViewModel`; the view fields are bound in
 * `onCreateView`, and the `currentUser`-dependent actions wait until the user fetch succeeds.
 */
@AndroidEntryPoint
class profileFragment : Fragment() {

    companion object {
        /**
         * `onActivityResult` compares against this code to tell gallery-pick results apart from
         * `UCrop.REQUEST_CROP` results.
         */
        private const val PICK_IMAGE_REQUEST_CODE = 123
    }

    private lateinit var profilePhotoImageView: ImageView
    private lateinit var changePhotoBtn: ImageButton
    /**
     * The spinner is driven from two places: the refresh listener clears it, and the adapter's
     * load-state listener in `setupRecyclerView` sets it while a refresh load is running.
     */
    internal lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var userNameTextView: TextView
    private lateinit var followersCount: TextView
    private lateinit var postCount: TextView
    private lateinit var settingsChip: Chip
    private lateinit var shareChip: Chip
    private lateinit var bioTextView: TextView

    private lateinit var logoutProgressBar: ProgressBar


    /**
     * This stays unassigned until the user fetch succeeds, and reading it earlier throws
     * `UninitializedPropertyAccessException`, which is why the tap handlers check `isInitialized`
     * first.
     */
    private lateinit var currentUser: UserModel

    private var coroutineJob: Job? = null

    /**
     * It is lazy because `requireContext()` throws before the fragment is attached. The first
     * access is in `setupRecyclerView` during `onCreateView`, and that one instance is then reused
     * for refresh, retry and `submitData`.
     */
    internal val postAdater by lazy { RecentPostPagingAdapter(requireContext()) }
    private val viewModel: ProfileViewModel by viewModels ()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        // This must be assigned before `setupRecyclerView`, because the load-state listener
        // registered there writes to it.
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_profile)
        swipeRefreshLayout.setOnRefreshListener {
            CoroutineScope(Dispatchers.Main).launch {
                // `refresh()` only schedules a reload, so the spinner is cleared at once. The
                // load-state listener turns it back on for as long as the refresh is in
                // `LoadState.Loading`.
                postAdater.refresh()
                swipeRefreshLayout.isRefreshing = false
            }
        }
        userNameTextView = view.findViewById(R.id.username)
        followersCount = view.findViewById(R.id.followers_count_text_view)
        postCount = view.findViewById(R.id.post_count_text_view)
        settingsChip = view.findViewById(R.id.settings_chip)
        shareChip = view.findViewById(R.id.share_profile_chip)
        bioTextView = view.findViewById(R.id.bio)
        profilePhotoImageView = view.findViewById(R.id.profile_pic_image_view)
        changePhotoBtn = view.findViewById(R.id.change_profile_pic)
        logoutProgressBar = view.findViewById(R.id.logout_progressBar)
        setupRecyclerView(view)

        // Collection is tied to the view lifecycle, so it stops when the view is destroyed.
        // `submitData` suspends until the next `PagingData` replaces it.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getAllPosts().collect{
                postAdater.submitData(it)
            }
        }

        // This is a one-time read. If it fails or the document does not exist, the views keep
        // their layout defaults and the guarded taps do nothing. The `!!` throws if the snapshot
        // cannot be mapped to `UserModel`.
        FirebaseUtil.getCurrentUserDetails().get().addOnCompleteListener { userTask ->
            if (userTask.isSuccessful && userTask.result.exists()) {
                // currentUser is assigned only here, after a successful fetch; the dialogs, follow
                // state and logout read it, and the taps below wait for it.
                currentUser = userTask.result.toObject(UserModel::class.java)!!
                showFollowState()
                userNameTextView.text = currentUser.displayName
                bioTextView.text = currentUser.bio
                // `Glide.with(this)` binds the request to this fragment's lifecycle, so the load
                // is dropped when the fragment goes away.
                Glide.with(this).load(currentUser.photoUrl).transition(DrawableTransitionOptions.withCrossFade())
                    .into(profilePhotoImageView)

            }
        }


        // Both the button and the photo start the same pick-crop-upload chain, and both are gated
        // on `currentUser` because `updateProfilePhotoUrl` writes into it.
        changePhotoBtn.setOnClickListener {
            if (::currentUser.isInitialized) selectProfilePhoto()
        }
        profilePhotoImageView.setOnClickListener {
            if (::currentUser.isInitialized) selectProfilePhoto()
        }

        bioTextView.setOnClickListener {
            if (::currentUser.isInitialized) showChangeBioDialog()
        }
        userNameTextView.setOnClickListener {
            if (::currentUser.isInitialized) showChangeNameDialog()
        }
        settingsChip.setOnClickListener {
            gotoSettingsIntent()
        }
        shareChip.setOnClickListener {
            // The share action sends this fixed text, not any profile data.
            sharePost("www.app-site.example")
        }


        return view
    }

    /**
     * The chooser makes the system list every app that accepts `text/plain` `ACTION_SEND`, with
     * "Share via" as the title.
     */
    private fun sharePost(postContent: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, postContent)
        ContextCompat.startActivity(
            requireContext(),
            Intent.createChooser(shareIntent, "Share via"),
            null
        )
    }

    private fun gotoSettingsIntent() {
        val intent = Intent(context, SettingsActivity::class.java)
        startActivity(intent)
    }

    private fun showFollowState() {
        // Follower count is hidden when the list is null or empty; `GONE` also frees its layout
        // space. With 3 followers, `formatNumber(3)` is inserted into the `followers_count`
        // string.
        if (currentUser.followers != null && currentUser.followers!!.size != 0) {
            val formattedFollowersCount = AndroidUtil.formatNumber(currentUser.followers!!.size)
            followersCount.text = getString(R.string.followers_count, formattedFollowersCount)
            followersCount.visibility = View.VISIBLE
        } else {
            followersCount.visibility = View.GONE
        }
    }

    private fun setupRecyclerView(view: View) {
        recyclerView = view.findViewById(R.id.profile_posts_recycler_view)
        val linearLayoutManager = LinearLayoutManager(context)
        // Up to 50 off-screen item views are kept before recycling, so scrolling back does not
        // rebind them.
        recyclerView.setItemViewCacheSize(50)
        recyclerView.layoutManager = linearLayoutManager
        // The header and footer show prepend and append load states, and their retry buttons call
        // `retry()`, which re-runs the failed load.
        recyclerView.adapter = postAdater.withLoadStateHeaderAndFooter(
            LoadStateAdapter { postAdater.retry() },
            LoadStateAdapter { postAdater.retry() }
        )
        // Example: a refresh in `Loading` shows the spinner, and `NotLoading` or `Error` hides it.
        // Prepend and append loads do not affect it.
        postAdater.addLoadStateListener { loadState ->
            swipeRefreshLayout.isRefreshing = loadState.refresh is LoadState.Loading
        }
    }

    /**
     * The menu is inflated fresh on each call. Logout opens a confirmation, change-name consumes
     * the click without further action, and any other id returns false so the click is not
     * consumed.
     */
    private fun showPopupMenu(myView: View) {
        val popupMenu = PopupMenu(requireContext(), myView)
        popupMenu.menuInflater.inflate(R.menu.profile_options_menu, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener { menuItem: MenuItem ->
            when (menuItem.itemId) {
                R.id.logout_option -> {
                    // Handle logout option click
                    showLogoutConfirmationDialog()
                    return@setOnMenuItemClickListener true
                }

                R.id.change_name_option -> {
                    return@setOnMenuItemClickListener true
                }

                else -> false
            }
        }
        popupMenu.show()
    }

    private fun showChangeBioDialog() {
        // Inflate the dialog layout
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_change_bio, null)
        val editTextBio = dialogView.findViewById<EditText>(R.id.edit_text_bio)

        // The field starts with the current bio, so saving unchanged text rewrites the same value.
        editTextBio.setText(currentUser.bio)
        // Build the dialog
        AlertDialog.Builder(requireContext(), R.style.MyDialogTheme)
            .setView(dialogView)
            .setTitle(getString(R.string.change_bio))
            .setPositiveButton(getString(R.string.save)) { dialog, _ ->
                val newBio = editTextBio.text.toString().trim()
                // The new bio is trimmed first, so input of only spaces counts as empty and shows
                // the toast instead of writing.
                if (newBio.isNotEmpty()) {
                    // The local bio and label change only in the success listener, so a failed
                    // write leaves the old bio shown with no message.
                    FirebaseUtil.getCurrentUserDetails().update("bio", newBio).addOnSuccessListener {
                        currentUser.bio = newBio
                        bioTextView.text = currentUser.bio
                    }
                    // The dialog closes as soon as the write is started, before its result is
                    // known.
                    dialog.dismiss()
                } else {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.bio_is_not_empty),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    private fun showChangeNameDialog() {
        // Inflate the dialog layout
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_change_name, null)
        val editTextName = dialogView.findViewById<EditText>(R.id.edit_text_name)
        // Assigning the array replaces any filters set in the layout with this single filter.
        editTextName.filters = arrayOf(LetterInputFilter())
        editTextName.setText(currentUser.displayName)

        // Build the dialog
        AlertDialog.Builder(requireContext(), R.style.MyDialogTheme)
            .setView(dialogView)
            .setTitle(getString(R.string.change_name))
            .setPositiveButton(getString(R.string.save)) { dialog, _ ->
                val newName = editTextName.text.toString().trim()
                // The trimmed name must be at least 4 characters: "abc" shows the toast and "abcd"
                // is written.
                if (newName.length > 3) {
                    FirebaseUtil.getCurrentUserDetails().update("displayName", newName).addOnSuccessListener {
                        currentUser.displayName = newName
                        userNameTextView.text = currentUser.displayName
                    }
                    dialog.dismiss()
                } else {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.at_least_4_characters),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    private fun showLogoutConfirmationDialog() {
        val builder = AlertDialog.Builder(requireContext(), R.style.MyDialogTheme)
        val desc = SpannableString(getString(R.string.dialog_logout_desc))
        // The whole message is coloured black. `SPAN_EXCLUSIVE_EXCLUSIVE` means text added at
        // either edge would not take the colour.
        desc.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.black)),
            0, desc.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setTitle(getString(R.string.dialog_logout_title))
        builder.setMessage(desc)
        builder.setPositiveButton(getString(R.string.yes)) { _, _ ->
            // Handle logout action here
            logoutProgressBar.visibility = View.VISIBLE
            logout()
        }
        builder.setNegativeButton(getString(R.string.no)) { dialog, _ ->
            dialog.dismiss() // User clicked "No", dismiss the dialog
        }
        builder.show()
    }

    private fun selectProfilePhoto() {
        // The result comes back through `onActivityResult` under `PICK_IMAGE_REQUEST_CODE`.
        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A successful pick must carry a URI, and `data.data!!` throws if it does not. Cancelled
        // picks fall through to the next check and are ignored.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val imageUri = data.data!!
            // Handle the selected image URI here
            startCropActivity(imageUri)
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            val resultUri = UCrop.getOutput(data!!)
            // Upload the cropped image
            uploadProfilePhoto(resultUri!!)
        }
    }

    private fun startCropActivity(sourceUri: Uri) {
        // The crop is written to one fixed file in the cache directory, so each crop overwrites
        // the previous output.
        val destinationUri = Uri.fromFile(
            File(
                requireContext().cacheDir,
                "cropped"
            )
        )

        // The crop is locked to a 1:1 ratio and its result is scaled to no more than 500×500
        // pixels.
        UCrop.of(sourceUri, destinationUri)
            .withAspectRatio(1f, 1f)
            .withMaxResultSize(500, 500)
            .start(requireContext(), this)
    }

    private fun uploadProfilePhoto(imageUri: Uri) {
        val storageReference = FirebaseStorage.getInstance().reference
        // The object path is keyed by the current user id, so each new upload replaces that user's
        // previous photo.
        val profilePhotoRef = storageReference.child("profile_photos/${FirebaseUtil.getCurrentUserId()}")

        val uploadTask = profilePhotoRef.putFile(imageUri)
        // A failed upload rethrows its exception, so the chained task fails with it. Otherwise the
        // chain asks for the download URL of the stored object.
        uploadTask.continueWithTask { task ->
            if (!task.isSuccessful) {
                task.exception?.let {
                    throw it
                }
            }
            profilePhotoRef.downloadUrl
        }.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val downloadUri = task.result
                updateProfilePhotoUrl(downloadUri.toString())
            } else {
                // The failure message is shown as text, so a null message appears as "null".
                AndroidUtil.toastMessage(profilePhotoImageView.context, "${task.exception?.message}")
            }
        }
    }

    private fun updateProfilePhotoUrl(photoUrl: String) {
        // `currentUser` and the image change only after the `photoUrl` field is written, so a
        // failed write keeps the old photo.
        FirebaseUtil.getCurrentUserDetails().update("photoUrl", photoUrl).addOnSuccessListener {
            currentUser.photoUrl = photoUrl
            Glide.with(this).load(currentUser.photoUrl).transition(DrawableTransitionOptions.withCrossFade())
                .into(profilePhotoImageView)
        }

    }


    /**
     * The order is: unsubscribe from the user's topic (not awaited), delete the messaging token,
     * then on success sign out, open `LoginActivity` and finish the host activity so Back does not
     * return here.
     */
    private fun logout() {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/${currentUser.userId}")
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener { task: Task<Void?> ->
                if (task.isSuccessful) {
                    // The callback runs after the outer `try` has already returned, so it needs
                    // its own catch to hide the progress bar and show the error toast.
                    try {
                        FirebaseAuth.getInstance().signOut()
                        val intent = Intent(
                            requireContext(),
                            LoginActivity::class.java
                        )
                        startActivity(intent)
                        requireActivity().finish()
                    } catch (e: Exception) {
                        logoutProgressBar.visibility = View.GONE
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.error_while_logging_out_try_again),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    logoutProgressBar.visibility = View.GONE
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.error_while_logging_out_try_again),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } catch (e: Exception) {
            logoutProgressBar.visibility = View.GONE
            Toast.makeText(
                requireContext(),
                getString(R.string.error_while_logging_out_try_again),
                Toast.LENGTH_SHORT
            ).show()
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // The null-safe call cancels a stored job if there is one and does nothing when the field
        // is null.
        coroutineJob?.cancel()
    }

}
