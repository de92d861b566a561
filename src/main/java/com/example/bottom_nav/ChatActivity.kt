/*
 * Shows a one-to-one chat between the signed-in user and the user passed in the launching intent.
 * The chat is stored in Firestore as a chatroom document, with its messages in a collection under
 * it. onCreate reads that user, derives chatroomId from both user ids and builds the
 * Firestore-backed message list. onStart then loads or creates the chatroom document into
 * chatroomModel, which the send path needs before it can write. Sending updates the chatroom's
 * last-message fields first and writes the message document only after that succeeds.
 */
package com.example.bottom_nav

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.example.bottom_nav.adapter.FirestoreChatAdapter
import com.example.bottom_nav.model.ChatMessageModel
import com.example.bottom_nav.model.ChatroomModel
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.FirebaseUtil
import com.example.bottom_nav.util.notifications.SendChatNotification
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.Timestamp
import com.google.firebase.firestore.Query
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

@AndroidEntryPoint
class ChatActivity : AppCompatActivity() {
    private lateinit var otherUsername: TextView
    private lateinit var otherBio: TextView
    private lateinit var messageInput: EditText
    private lateinit var sendMessageButton: ImageButton
    private lateinit var sendMessageProgressBar: ProgressBar
    private lateinit var backButton: ImageButton
    private lateinit var recyclerView: RecyclerView
    private lateinit var profilePicLayout: ImageView
    private lateinit var otheruser: UserModel
    /**
     * Derived from both user ids, and used for both the chatroom document and its messages
     * collection.
     */
    private lateinit var chatroomId: String
    private lateinit var chatMessageModel: ChatMessageModel
    /**
     * Assigned only inside getOrCreateChatroomModel's success listener, so it stays uninitialized
     * until that Firestore read returns.
     */
    private lateinit var chatroomModel: ChatroomModel
    /**
     * Created in setupRecyclerView during onCreate; onStart, onStop and onResume all use it, so it
     * must exist before onStart runs.
     */
    private lateinit var adapter: FirestoreChatAdapter

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        // Must come first, because chatroomId and the header views all read otheruser.
        otheruser = AndroidUtil.getUserModelFromIntent(intent)
        chatroomId = FirebaseUtil.getChatroomId(FirebaseUtil.getCurrentUserId(), otheruser.userId)

        messageInput = findViewById(R.id.chat_message_input)
        sendMessageButton = findViewById(R.id.message_send_button)
        sendMessageProgressBar = findViewById(R.id.send_message_progressBar)
        backButton = findViewById(R.id.back_btn)
        otherUsername = findViewById(R.id.other_username)
        otherBio = findViewById(R.id.other_bio)
        recyclerView = findViewById(R.id.chat_recycler_view)
        profilePicLayout = findViewById(R.id.profile_pic_layout)

        profilePicLayout.setOnClickListener {
            showProfilePreview()
        }
        otherBio.setOnClickListener {
            showProfilePreview()
        }
        otherUsername.setOnClickListener {
            showProfilePreview()
        }

        backButton.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        messageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Only tints the button; whitespace-only text such as "  " trims to empty and keeps
            // the default look. The click handler does its own trim check.
            override fun afterTextChanged(s: Editable?) {
                if (s?.trim().isNullOrEmpty()) {
                    sendMessageButton.clearColorFilter()
                } else {
                    val color = ContextCompat.getColor(this@ChatActivity, R.color.black)
                    sendMessageButton.setColorFilter(color)
                }
            }
        })

        // Needs chatroomId from above and must run before onStart, which calls
        // adapter.startListening.
        setupRecyclerView()
        otheruserSetup()
        sendMessageButtonClicked()
    }

    private fun sendMessageButtonClicked() {
        sendMessageButton.setOnClickListener {
            val message = messageInput.text.toString().trim()
            if (message.isEmpty()) {
                AndroidUtil.toastMessage(this, getString(R.string.edit_text_empty));
                return@setOnClickListener
            }
            // The chatroom comes from the fetch started in onStart; until it is back (or when it
            // failed) there is nothing to update, and the message stays in the input.
            if (!::chatroomModel.isInitialized) {
                AndroidUtil.toastMessage(this, getString(R.string.please_wait))
                return@setOnClickListener
            }

            sendMessageProgressBar.visibility = View.VISIBLE
            sendMessageButton.visibility = View.INVISIBLE
            sendMessageToUser(message)
        }
    }

    private fun otheruserSetup() {
        // When the passed user is the current user, the name gets the "you" string appended.
        if (otheruser.userId == FirebaseUtil.getCurrentUserId()) {
            otherUsername.text = otheruser.displayName + getString(R.string.you)
        } else {
            otherUsername.text = otheruser.displayName
        }
        otherBio.text = otheruser.bio

        Glide.with(this)
            .load(otheruser.photoUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .circleCrop()
            .into(profilePicLayout)
    }

    private fun setupRecyclerView() {
        // Newest first, at most 30 messages; with reverseLayout below, position 0 (the newest) is
        // drawn at the bottom, so the latest 30 read top-down in time order.
        val query = FirebaseUtil.getChatroomMessageReference(chatroomId)
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(30)
        val options = FirestoreRecyclerOptions.Builder<ChatMessageModel>()
            .setQuery(query, ChatMessageModel::class.java)
            .build()
        adapter = FirestoreChatAdapter(options, chatroomId)
        val manager = LinearLayoutManager(this)
        manager.reverseLayout = true;
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter

        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Runs for every insertion, including the first load and messages from the other user,
            // and always scrolls to position 0.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Slower scroll that snaps the newest message (position 0) to the start
                val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
                    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                        // Milliseconds per pixel: at 480 dpi this is 150 / 480 = 0.3125 ms, so
                        // 1000 px takes about 312 ms, six times slower than the library's default
                        // of 25 ms per inch.
                        return 150f / displayMetrics.densityDpi
                    }

                    override fun getVerticalSnapPreference(): Int {
                        return SNAP_TO_START
                    }
                }
                smoothScroller.targetPosition = 0
                layoutManager.startSmoothScroll(smoothScroller)
            }
        })
    }

    private fun showProfilePreview() {
        val intent = Intent(this, ProfileActivity::class.java)
        AndroidUtil.passUserModelAsIntent(intent, otheruser)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun sendMessageToUser(message: String) {
        // The input is cleared before the writes start. The text to send was already passed in as
        // message, and goes back into the input if the chatroom write fails.
        messageInput.setText("")
        // The context is assigned before startNotification runs with the other user and the
        // trimmed text.
        SendChatNotification.context = this
        SendChatNotification.startNotification(otheruser, message);

        // The in-memory model is changed first and then written whole with set below.
        chatroomModel.lastMessageTimestamp = Timestamp.now();
        chatroomModel.lastMessageSenderId = FirebaseUtil.getCurrentUserId().toString();
        chatroomModel.lastMessage = message;
        chatroomModel.seen = false;

        // Generated once, so the message document id and the id stored inside the message are the
        // same.
        val msgId = AndroidUtil.generateUniqueId();

        // The message document is written only after the chatroom write succeeds. chatroomModel
        // was set by getOrCreateChatroomModel, which the send button waits for.
        FirebaseUtil.getChatroomReference(chatroomId).set(chatroomModel).addOnSuccessListener {
            // A second Timestamp.now(), so the message can be slightly later than
            // lastMessageTimestamp; the list query orders by this field.
            chatMessageModel = ChatMessageModel(message, FirebaseUtil.getCurrentUserId().toString(), Timestamp.now(), msgId);
            // Runs on success or failure of the message write and restores the button either way;
            // here a failure shows no toast and does not put the text back.
            FirebaseUtil.getChatroomMessageReference(chatroomId).document(msgId).set(chatMessageModel).addOnCompleteListener {
                sendMessageProgressBar.visibility = View.GONE
                sendMessageButton.visibility = View.VISIBLE
            }
        }.addOnFailureListener { e ->
            messageInput.setText(message)
            sendMessageProgressBar.visibility = View.GONE
            sendMessageButton.visibility = View.VISIBLE
            AndroidUtil.toastMessage(this, "${e.message}")
        }
    }

    private fun sendNotification(message: String) {
        // Loads the current user's document, builds a payload with the sender's name as title, the
        // text as body, the sender's id as data and the other user's fcmToken as target, then
        // hands it to callApi. A failed load does nothing.
        FirebaseUtil.getCurrentUserDetails().get().addOnCompleteListener {
            if (it.isSuccessful) {
                // The !! is outside the try, so a missing user document throws here instead of
                // showing a toast.
                val currentUser: UserModel = it.result.toObject(UserModel::class.java)!!

                try {
                    val jsonObject = JSONObject()

                    val notification = JSONObject()
                    notification.put(
                        "title", currentUser.displayName
                    )
                    notification.put("body", message)

                    val data = JSONObject()
                    data.put("userId", currentUser.userId)

                    jsonObject.put("notification", notification)
                    jsonObject.put("data", data)
                    jsonObject.put("to", otheruser.fcmToken)

                    callApi(jsonObject)
                } catch (e: Exception) {
                    AndroidUtil.toastMessage(this, e.toString())
                }
            }
        }
    }

    @Throws(InterruptedException::class)
    private fun callApi(jsonObject: JSONObject) {
        // runBlocking returns only after the IO coroutine finishes, so the calling thread waits
        // for the whole HTTP call.
        runBlocking {
            launch(Dispatchers.IO) {
                val JSON = "application/json".toMediaType()
                val client = OkHttpClient()
                val url = "https://fcm.googleapis.com/fcm/send"
                val body: RequestBody = jsonObject.toString().toRequestBody(JSON)
                val request: Request = Request.Builder()
                    .url(url)
                    .post(body)
                    .header(
                        "Authorization",
                        "Bearer " + "YOUR_FCM_SERVER_KEY"
                    )
                    .build()

                val response = client.newCall(request).execute()
                // Only on an HTTP success is a RemoteMessage built, carrying the same JSON as a
                // string and a message id from the current time in milliseconds.
                if (response.isSuccessful) {
                    val remoteMessage = RemoteMessage.Builder("YOUR_SENDER_ID@gcm.googleapis.com")
                        .setMessageId(System.currentTimeMillis().toString())
                        .addData("jsonObject", jsonObject.toString())
                        .build()

                    FirebaseMessaging.getInstance().send(remoteMessage)
                }
            }
        }
    }

    private fun getOrCreateChatroomModel() {
        // Only success is handled; if the read fails, chatroomModel stays uninitialized and the
        // send button keeps answering with the please-wait toast.
        FirebaseUtil.getChatroomReference(chatroomId).get().addOnSuccessListener {
            if (!it.exists()) {
                val list = listOf(
                    FirebaseUtil.getCurrentUserId().toString(),
                    otheruser.userId.toString()
                )
                // A new room lists the current user first and the other user second. The set call
                // is not awaited, and messageSeen is skipped because there is no last message yet.
                chatroomModel = ChatroomModel(chatroomId, list)
                FirebaseUtil.getChatroomReference(chatroomId).set(chatroomModel)
            } else {
                // Existing room: its stored state becomes the local model, and seen is then
                // updated.
                chatroomModel = it.toObject(ChatroomModel::class.java)!!;
                messageSeen()
            }
        }
    }

    private fun messageSeen() {
        // Marks the room seen only when someone else sent the last message. If the current user
        // sent it, seen stays false, so opening your own unread message does not mark it.
        if (chatroomModel.lastMessageSenderId != FirebaseUtil.getCurrentUserId().toString()) {
            FirebaseUtil.getChatroomReference(chatroomId).update("seen", true)
                .addOnCompleteListener {
                    // Runs on completion, so the local flag becomes true even when the update
                    // failed.
                    chatroomModel.seen = true
                }
        }
    }

    override fun onStart() {
        super.onStart()
        // Repeats on every start, so coming back to the screen reloads the chatroom and marks it
        // seen again.
        getOrCreateChatroomModel()
        adapter.startListening()
    }

    override fun onStop() {
        super.onStop()
        // While stopped, no Firestore changes reach the list or the scroll observer until onStart
        // listens again.
        adapter.stopListening()
    }

    override fun onResume() {
        super.onResume()
        // Forces every visible row to rebind each time the screen resumes.
        adapter.notifyDataSetChanged()
    }

}
