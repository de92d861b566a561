/*
 * Shows another user's profile: name, bio and photo come from the user model passed in the intent,
 * then the stored user document is read to refresh the follow state and follower count. That
 * user's posts arrive from the view model as a paging stream. They fill a recycler view with a
 * load-state header and footer, and pull-to-refresh reloads them. The follow chip adds or removes
 * the current user's id in the stored followers array, then updates the local model, the stored
 * count and the chip; a follow also starts a notification. The shared otheruser field is assigned
 * in setupUserDetails, which must run before the posts stream starts.
 */
package com.example.bottom_nav

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.example.bottom_nav.adapter.LoadStateAdapter
import com.example.bottom_nav.adapter.RecentPostPagingAdapter
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.FirebaseUtil
import com.example.bottom_nav.util.notifications.SendFollowNotification
import com.example.bottom_nav.viewModels.OtherProfileViewModel
import com.google.android.material.chip.Chip
import com.google.firebase.firestore.FieldValue

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.launch

@AndroidEntryPoint
class ProfileActivity : Hilt_ProfileActivity() {
    private lateinit var followChip: Chip
    private lateinit var shareProfileChip: Chip
    private lateinit var postCount: TextView
    private lateinit var followersCount: TextView
    private lateinit var bio: TextView
    private lateinit var profilePic: ImageView
    private lateinit var username: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var otheruser: UserModel
    /**
     * Obtained through viewModels(), so the same instance is kept across configuration changes of
     * this activity.
     */
    private val viewModel:OtherProfileViewModel by viewModels()
    /**
     * Built lazily on first use, which is in setupRecyclerView, before the stream in onCreate
     * submits any page.
     */
    val postAdater by lazy {
        RecentPostPagingAdapter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        postCount = findViewById(R.id.post_count_text_view)
        followersCount = findViewById(R.id.followers_count_text_view)
        bio = findViewById(R.id.bio)
        profilePic = findViewById(R.id.profile_pic_image_view)
        username = findViewById(R.id.username)
        followChip = findViewById(R.id.follow_chip)
        shareProfileChip = findViewById(R.id.share_profile_chip)

        followChip.setOnClickListener {
            changeFollowState()
        }
        shareProfileChip.setOnClickListener {
            sharePost("www.sample-app.example")
        }
        findViewById<ImageButton>(R.id.back_btn).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // Order matters: setupUserDetails sets otheruser, which the posts stream below reads.
        // setupSwipeRefreshLayout sets swipeRefreshLayout, which the load state listener in
        // setupRecyclerView writes to.
        setupUserDetails()
        setupSwipeRefreshLayout()
        setupRecyclerView()

        // The collection runs in lifecycleScope, so it is cancelled when the activity is
        // destroyed. Each new PagingData replaces what the adapter shows.
        lifecycleScope.launch{
            viewModel.getAllPosts(otheruser.userId.toString()).collect{
                postAdater.submitData(it)
            }
        }
    }
    private fun sharePost(postContent: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, postContent)

        // Wrapping the send intent in a chooser lets the user pick the target app each time. The
        // text shared is the fixed string passed in from onCreate.
        ContextCompat.startActivity(
            this,
            Intent.createChooser(
                shareIntent, "Share via"
            ),
            null
        )
    }
    private fun changeFollowState() {
        val loggedInUser = FirebaseUtil.getCurrentUserId().toString()
        val otherUserRef =
            FirebaseUtil.allUserCollectionReference().document(otheruser.userId!!)
        // The == true check treats a null followers list as not following, so the tap then adds
        // the user.
        if (otheruser.followers?.contains(loggedInUser) == true) {
            // The local list is changed only in the success callback, so the chip and count
            // change after the write is saved.
            otherUserRef.update("followers", FieldValue.arrayRemove(loggedInUser)).addOnSuccessListener {
                otheruser.followers!!.remove(loggedInUser)
                // The count is written as a string of the size of followers as stored, so changes
                // made by others since this screen loaded count: one removed from four stores "3".
                FirebaseUtil.storeListSize(otherUserRef, "followers", "followersCount")
                showFollowState()
            }
        } else {
            otherUserRef.update("followers", FieldValue.arrayUnion(loggedInUser)).addOnSuccessListener {
                // A user with no followers field gets an empty list here so the add below has a
                // list to go into.
                if (otheruser.followers == null) {
                    otheruser.followers = mutableListOf()
                }
                otheruser.followers!!.add(loggedInUser)
                FirebaseUtil.storeListSize(otherUserRef, "followers", "followersCount")
                showFollowState()
                // The context is assigned before startNotification is called, and only after the
                // follow write has succeeded.
                SendFollowNotification.context = this
                SendFollowNotification.startNotification(otheruser)
            }
        }
    }

    private fun showFollowState() {
        val loggedInUser = FirebaseUtil.getCurrentUserId().toString()
        // The chip is hidden on the current user's own profile, so no one can follow themselves
        // from here.
        if (otheruser.userId == loggedInUser) {
            followChip.visibility = View.GONE
        } else {
            followChip.visibility = View.VISIBLE
        }
        // An empty or null list hides the count entirely rather than showing zero; otherwise the
        // size goes through AndroidUtil.formatNumber into the followers_count string.
        if (otheruser.followers.isNullOrEmpty()) {
            followersCount.visibility = View.GONE
        } else {
            followersCount.text = getString(
                R.string.followers_count,
                AndroidUtil.formatNumber(otheruser.followers!!.size)
            )
            followersCount.visibility = View.VISIBLE
        }
        // The two styles are inverses: when already following, the chip is white with black text
        // and a light gray stroke; otherwise it is black with white text.
        if (otheruser.followers?.contains(loggedInUser) == true) {
            followChip.chipBackgroundColor = ContextCompat.getColorStateList(this@ProfileActivity, R.color.white)
            followChip.setTextColor(ContextCompat.getColorStateList(this@ProfileActivity, R.color.black))
            followChip.chipStrokeColor = ContextCompat.getColorStateList(this@ProfileActivity, R.color.light_gray)
            followChip.text = getString(R.string.following)
        } else {
            followChip.chipBackgroundColor = ContextCompat.getColorStateList(this@ProfileActivity, R.color.black)
            followChip.setTextColor(ContextCompat.getColorStateList(this@ProfileActivity, R.color.white))
            followChip.chipStrokeColor = ContextCompat.getColorStateList(this@ProfileActivity, R.color.black)
            followChip.text = getString(R.string.follow)
        }
    }

    private fun setupRecyclerView() {
        recyclerView = findViewById(R.id.profile_posts_recycler_view)
        val linearLayoutManager = LinearLayoutManager(this)
        // Up to 50 off-screen item views are kept before recycling, so scrolling back does not
        // rebind them.
        recyclerView.setItemViewCacheSize(50)
        recyclerView.layoutManager = linearLayoutManager
        // The header and footer show paging load states, and their retry action retries the failed
        // load on the posts adapter.
        recyclerView.adapter =postAdater.withLoadStateHeaderAndFooter(
            header = LoadStateAdapter { postAdater.retry() },
            footer = LoadStateAdapter { postAdater.retry() }
        )
        postAdater.addLoadStateListener {
            // The spinner follows the refresh load state, so it also shows during the first page
            // load and not only on pull.
            swipeRefreshLayout.isRefreshing = it.refresh is LoadState.Loading
        }
    }

    private fun setupSwipeRefreshLayout() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_profile)
        swipeRefreshLayout.setOnRefreshListener {
            postAdater.refresh()
            // The spinner is cleared at once; the load state listener turns it back on while the
            // refresh reports Loading.
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private fun setupUserDetails() {
        // The intent's copy is shown first so the name, bio and photo appear without waiting for
        // the network.
        otheruser = AndroidUtil.getUserModelFromIntent(intent)
        bio.text = otheruser.bio
        username.text = otheruser.displayName
        Glide.with(this).load(otheruser.photoUrl)
            .transition(DrawableTransitionOptions.withCrossFade()).into(profilePic)
        FirebaseUtil.allUserCollectionReference().document(otheruser.userId!!).get()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // The stored document replaces the intent's model, so followers reflect the
                    // saved data. The chip and count are drawn only on success, and a missing
                    // document makes the non-null assertion throw.
                    otheruser = task.result.toObject(UserModel::class.java)!!
                    showFollowState()
                }
            }

    }
}
