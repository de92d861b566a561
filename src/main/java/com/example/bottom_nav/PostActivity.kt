/*
 * Shows one post and its most-liked comment as two live Firestore-backed lists. The post id comes
 * from the "postId" intent extra. One query filters the post collection on that id, and the other
 * orders that post's comments by likeCount descending and keeps only the top one. Each query is
 * wrapped in FirestoreRecyclerOptions and passed to its adapter. The lifecycle methods start, stop
 * and refresh both adapters, so both setups in onCreate must have assigned their lateinit adapters
 * before onStart runs.
 */
package com.example.bottom_nav

import android.os.Bundle
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.bottom_nav.adapter.CommentsPreviewAdapter
import com.example.bottom_nav.adapter.RecentPostAdapter
import com.example.bottom_nav.model.CommentModel
import com.example.bottom_nav.model.PostModel
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.FirebaseUtil
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.Query
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class PostActivity : AppCompatActivity() {

    private lateinit var backButton: ImageButton
    private lateinit var recyclerView: RecyclerView
    private lateinit var commentsRecyclerView: RecyclerView
    private lateinit var adapter: RecentPostAdapter
    private lateinit var commentsAdapter: CommentsPreviewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post)

        backButton = findViewById(R.id.back_btn)
        backButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        setupRecyclerView()
        setupCommentsRecyclerView()
    }

    private fun setupRecyclerView() {
        recyclerView = findViewById(R.id.posts_recycler_view)
        // When the extra is absent, toString() turns the null into the text "null" rather than
        // leaving it null.
        val postId = intent.getStringExtra("postId").toString()
        try {
            // This matches on the postId field instead of fetching a document by id, so the list
            // holds every document whose field equals the id.
            val query = FirebaseUtil.allPostCollectionReference()
                .whereEqualTo("postId", postId)

            val options = FirestoreRecyclerOptions.Builder<PostModel>()
                .setQuery(query, PostModel::class.java)
                .build()

            adapter = RecentPostAdapter(options)
            val layoutManager = LinearLayoutManager(this)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = adapter

        } catch (e: Exception) {
            // Only exceptions thrown while building the query or the adapter end up here. The live
            // listener starts later, in onStart, outside this block.
            AndroidUtil.toastMessage(this, "error")
        }
    }

    private fun setupCommentsRecyclerView() {
        commentsRecyclerView = findViewById(R.id.comments_preview_recycler_view)
        val postId = intent.getStringExtra("postId").toString()
        try {
            // The comments collection is scoped to this post. Ordering by likeCount descending
            // with limit(1) leaves only the single most-liked comment.
            val query = FirebaseUtil.allCommentsCollectionReference(postId)
                .orderBy("likeCount", Query.Direction.DESCENDING)
                .limit(1)

            val options = FirestoreRecyclerOptions.Builder<CommentModel>()
                .setQuery(query, CommentModel::class.java)
                .build()

            commentsAdapter = CommentsPreviewAdapter(options)
            commentsRecyclerView.layoutManager = LinearLayoutManager(this)
            commentsRecyclerView.adapter = commentsAdapter

        } catch (e: Exception) {
            AndroidUtil.toastMessage(this, "error")
        }
    }

    /**
     * Listening is tied to onStart and onStop, so both snapshot listeners run only while the
     * activity is visible.
     */
    override fun onStart() {
        super.onStart()
        adapter.startListening()
        commentsAdapter.startListening()
    }

    override fun onStop() {
        super.onStop()
        adapter.stopListening()
        commentsAdapter.stopListening()
    }

    override fun onResume() {
        super.onResume()
        // Forces a full rebind of every shown row on each resume, on top of the live snapshot
        // updates.
        adapter.notifyDataSetChanged()
        commentsAdapter.notifyDataSetChanged() // Notify the comments adapter of data changes
    }
}
