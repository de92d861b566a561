package com.example.bottom_nav

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.bottom_nav.adapter.CommentAdapter
import com.example.bottom_nav.model.CommentModel
import com.example.bottom_nav.model.PostModel
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.FirebaseUtil
import com.example.bottom_nav.util.notifications.SendCommentNotification
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.Timestamp
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.Query
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@AndroidEntryPoint
class CommentActivity : AppCompatActivity() {
    private lateinit var backButton : ImageButton
    private lateinit var recyclerView : RecyclerView
    private lateinit var sendCommentButton : ImageButton
    private lateinit var commentInput : EditText
    private lateinit var sendCommentProgressBar : ProgressBar
    private lateinit var postId : String
    private lateinit var postModel: PostModel
    lateinit var adapter : CommentAdapter
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)

        // set up back navigation
        backButton = findViewById(R.id.back_btn)
        // Going through the dispatcher lets any registered back callbacks run, as a system back
        // press would.
        backButton.setOnClickListener{
            onBackPressedDispatcher.onBackPressed()
        }

        // initialize views
        commentInput = findViewById(R.id.chat_message_input)
        sendCommentButton = findViewById(R.id.message_send_button)
        sendCommentProgressBar = findViewById(R.id.send_message_progressBar)

        // set up the text watcher to listen for changes in the input field so that the button color
        // changes based on the input text. button keeps its default color if input is empty, black if there is text
        commentInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // No action needed before text change
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // No action needed during text change
            }
            override fun afterTextChanged(s: Editable?) {
                // Check if the input text is empty and trim it to remove any leading and trailing spaces.
                if (s?.trim()?.isNotEmpty() == true) {
                    // when there is text, make the button black
                    val buttonColor = ContextCompat.getColor(this@CommentActivity, R.color.black)
                    // Whitespace-only input counts as empty here, matching the check in the send
                    // handler.
                    sendCommentButton.setColorFilter(buttonColor)
                } else {
                    // when there is no text, remove the tint from the button
                    sendCommentButton.clearColorFilter()
                }
            }
        })

        // initialize post model for the selected post
        setupModel()
        // display all comments belonging to the selected post
        setupRecyclerView()
        // This reads adapter, so it must run after setupRecyclerView, which in turn needs postId
        // from setupModel.
        setupSwipeRefreshLayout()

        // when the send comment button has been clicked
        sendCommentButtonClicked()
    }

    private fun sendCommentButtonClicked() {
        sendCommentButton.setOnClickListener{
            // get the message from the input
            val message = commentInput.text.toString().trim()

            // check if the input is empty
            if(message.isEmpty()) {
                // show message
                AndroidUtil.toastMessage(this@CommentActivity, getString(R.string.edit_text_empty))

                // stop function
                return@setOnClickListener
            }

            // show the progress bar when sending message and hide the send button
            sendCommentProgressBar.visibility = View.VISIBLE
            // INVISIBLE keeps the button's layout space, so the row does not shift while the
            // progress bar shows.
            sendCommentButton.visibility = View.INVISIBLE

            uploadComment(message)
        }
    }

    /**
     * The input is cleared before the write starts; a failed write puts the text back.
     */
    private fun uploadComment(comment : String) {
        // clear input
        commentInput.setText("")

        // generate random id for comment and initialize it in the comment model
        val commentId = AndroidUtil.generateUniqueId()
        // Timestamp.now() takes the device clock, not server time.
        val commentModel : CommentModel = CommentModel(commentId, postId, FirebaseUtil.getCurrentUserId(), Timestamp.now(), comment)

        // set data
        FirebaseUtil.allCommentsCollectionReference(postId).document(commentId).set(commentModel).addOnCompleteListener{
            // when the comment upload has completed
            // hide send message progress bar and make send message button visible
            sendCommentProgressBar.visibility = View.GONE
            // This listener runs whether the write succeeded or failed, so the send button always
            // comes back.
            sendCommentButton.visibility = View.VISIBLE
            if (!it.isSuccessful) {
                commentInput.setText(comment)
                AndroidUtil.toastMessage(this, "${it.exception?.message}")
                return@addOnCompleteListener
            }

            // update comment count in current post
            val postsRef : CollectionReference = FirebaseUtil.allPostCollectionReference()
            // The count written is the adapter's item count at the moment the write completes,
            // stored as a string rather than incremented on the server.
            postsRef.document(postId).update("commentCount", adapter.itemCount.toString())

            Snackbar.make(findViewById(android.R.id.content), "Comment published", Snackbar.LENGTH_LONG).show()
            // The context is set before startNotification is called.
            SendCommentNotification.context = this
            // postModel is assigned asynchronously by setupModel only when its fetch succeeds and
            // the post exists; until then no notification is sent.
            if (::postModel.isInitialized) SendCommentNotification.startNotification(postModel)
        }
    }

    // method to set up the post model for the selected post
    private fun setupModel() {
        // Get the post ID from the intent extras
        postId = intent.getStringExtra("postId").toString()

        // Retrieve the post document from Firestore using the post ID
        val postsRef = FirebaseUtil.allPostCollectionReference()
        // A missing "postId" extra becomes the text "null" through toString(), and that text is
        // used as the document id.
        postsRef.document(postId).get().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // If the task is successful, convert the result to a PostModel object (none for a
                // missing post)
                task.result.toObject(PostModel::class.java)?.let { postModel = it }
            }
        }
    }

    // method to set up a recycler view to display all comments for the selected post
    private fun setupRecyclerView() {
        // Initialize the RecyclerView with the specified ID
        recyclerView = findViewById(R.id.posts_recycler_view)

        // Define the Firestore query to fetch comments for the post
        val query: Query = FirebaseUtil.allCommentsCollectionReference(postId).orderBy("likeCount", Query.Direction.DESCENDING)

        // Configure FirestoreRecyclerOptions using the query
        val options: FirestoreRecyclerOptions<CommentModel> = FirestoreRecyclerOptions.Builder<CommentModel>()
            .setQuery(query, CommentModel::class.java)
            .build()

        // Initialize the CommentAdapter with the configured options
        adapter = CommentAdapter(options)

        // Set up the LinearLayoutManager for the RecyclerView
        val manager = LinearLayoutManager(this)
        // Keeps up to 50 off-screen item views ready, so scrolling back does not rebind them.
        recyclerView.setItemViewCacheSize(50)
        recyclerView.layoutManager = manager

        // Set the adapter to the RecyclerView
        recyclerView.adapter = adapter
    }

    // Method that tells the adapter to start listening for data changes
    override fun onStart() {
        super.onStart()
        // The adapter receives snapshot updates only between onStart and onStop.
        adapter.startListening()
    }

    // Method that tells the adapter to stop listening for data changes
    override fun onStop() {
        super.onStop()
        adapter.stopListening()
    }

    // Method that tells the adapter to refresh the updated data
    override fun onResume() {
        super.onResume()
        // This redraws existing rows; new data arrives only through the listener started in
        // onStart.
        adapter.notifyDataSetChanged()
    }

    private fun setupSwipeRefreshLayout() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener {
            CoroutineScope(Dispatchers.Main).launch {
                // This runs on the main thread and only redraws the items the adapter already
                // holds, so no new data is fetched before the spinner stops.
                val refreshData = async { adapter.notifyDataSetChanged() }
                refreshData.await()
                // at the end of the refresh the spinning icon will disappear
                swipeRefreshLayout.isRefreshing = false
            }
        }
    }
}
