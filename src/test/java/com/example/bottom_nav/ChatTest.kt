/*
 * Robolectric tests for ChatActivity and the recent chats page, run against an in-memory Firestore
 * whose stored documents are read back through docs by path. Each test signs in ann with a profile
 * and adds bob and carl. Helpers seed chatrooms and messages with timestamps set minutes in the
 * past, open a chat by passing a user model in the intent, and reach rows through holderAt.
 * TestSupport.idle lets pending work finish before the asserts.
 */
package com.example.bottom_nav

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.bottom_nav.TestSupport.holderAt
import com.example.bottom_nav.TestSupport.rebindLate
import com.example.bottom_nav.TestSupport.send
import com.example.bottom_nav.TestSupport.text
import com.example.bottom_nav.fragment.chatFragment
import com.example.bottom_nav.model.ChatMessageModel
import com.example.bottom_nav.model.ChatroomModel
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.FirebaseUtil
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** A chat with another user (ChatActivity), and the recent chats page (chatFragment). */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * Maps a document path such as chatrooms/<room>/chats/<id> to its stored fields; read anew on
     * each access.
     */
    private val docs get() = FirebaseFirestore.getInstance().docs
    private lateinit var me: String

    @get:Rule
    val fresh = TestSupport.Fresh()

    @Before
    fun setUp() {
        me = TestSupport.signInWithProfile("ann").userId!!
        TestSupport.addUser("bob", "bob")
        TestSupport.addUser("carl", "carl")
    }

    private fun room(other: String) = FirebaseUtil.getChatroomId(me, other)

    /**
     * Adds the other user before opening, so a user unknown to setUp, such as dan, also gets a
     * profile; setup drives the activity to resumed and idle lets its first loads finish.
     */
    private fun openChat(other: String): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
        AndroidUtil.passUserModelAsIntent(intent, TestSupport.addUser(other, other))
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get().also { TestSupport.idle() }
    }

    /**
     * The Int minutes times a Long gives a Long, so large values don't overflow; ago(5) is 300000
     * ms before now.
     */
    private fun ago(minutes: Int) = Timestamp(Date(System.currentTimeMillis() - minutes * 60_000L))

    /**
     * The room id is built from the first two users in list order, and seen defaults to false so
     * the room starts unread.
     */
    private fun addRoom(users: List<String>, sender: String, last: String, minutesAgo: Int, seen: Boolean = false) {
        val id = FirebaseUtil.getChatroomId(users[0], users[1])
        FirebaseUtil.getChatroomReference(id).set(ChatroomModel(id, users, ago(minutesAgo), sender, last, seen))
    }

    /**
     * The message id doubles as its text, so a row's text shows which message it is.
     */
    private fun addMessage(room: String, id: String, sender: String, minutesAgo: Int) =
        FirebaseUtil.getChatroomMessageReference(room).document(id).set(ChatMessageModel(id, sender, ago(minutesAgo), id))

    private fun RecyclerView.row(i: Int): View = holderAt(i).itemView

    @Test
    fun sendMessageUpdatesChatroomThenStoresAndShowsIt() {
        val chat = openChat("bob")
        assertEquals("bob", chat.findViewById<TextView>(R.id.other_username).text.toString())
        assertEquals("bio of bob", chat.findViewById<TextView>(R.id.other_bio).text.toString())
        val send = chat.findViewById<View>(R.id.message_send_button)
        send.performClick()
        assertEquals("Please type something first", ShadowToast.getTextOfLatestToast())

        chat.findViewById<EditText>(R.id.chat_message_input).setText("hi bob")
        send.performClick()
        TestSupport.idle()

        val chatroom = docs["chatrooms/${room("bob")}"]!!
        assertEquals("hi bob", chatroom["lastMessage"])
        assertEquals(me, chatroom["lastMessageSenderId"])
        // The sender's own new message leaves the room unseen.
        assertEquals(false, chatroom["seen"])
        assertEquals(listOf(me, "bob"), chatroom["userIds"])
        assertNotNull(chatroom["lastMessageTimestamp"])
        val message = docs.filterKeys { it.startsWith("chatrooms/${room("bob")}/chats/") }.values.single()
        assertEquals("hi bob", message["message"])
        assertEquals(me, message["senderId"])
        val row = chat.findViewById<RecyclerView>(R.id.chat_recycler_view).row(0)
        assertEquals("hi bob", row.text(R.id.right_chat_textview))
        // Own messages show on the right, and the left layout is hidden.
        assertEquals(View.GONE, row.findViewById<View>(R.id.left_chat_layout).visibility)
    }

    @Test
    fun failedChatroomWriteOrFetchKeepsTheMessage() {
        val loaded = openChat("bob")
        FirebaseFirestore.getInstance().denied += "chatrooms"
        // With chatroom writes denied, send returns the input still holding the text, and the
        // button comes back with the spinner hidden.
        assertEquals("hi", loaded.send("hi").text.toString())
        assertEquals(View.VISIBLE, loaded.findViewById<View>(R.id.message_send_button).visibility)
        assertEquals(View.GONE, loaded.findViewById<View>(R.id.send_message_progressBar).visibility)
        // The room document exists from opening the chat before the denial, but no last message
        // was written.
        assertNull(docs["chatrooms/${room("bob")}"]!!["lastMessage"])

        // this room's fetch fails: sending waits for it
        assertEquals("hi", openChat("carl").send("hi").text.toString())
        assertEquals("Please wait", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun showsLast30NewestAtBottomAndMarksOnlyOthersMessageSeen() {
        // Messages m1 to m32 alternate senders, odd ones mine; m32 is 8 minutes old and m1 39, so
        // m32 is the newest and bob's.
        for (i in 1..32) addMessage(room("bob"), "m$i", if (i % 2 == 0) "bob" else me, 40 - i)
        addRoom(listOf(me, "bob"), "bob", "m32", 8)
        addRoom(listOf(me, "carl"), me, "hey", 9)

        val rv = openChat("bob").findViewById<RecyclerView>(R.id.chat_recycler_view)
        // Only the newest 30 are loaded, m3 through m32.
        assertEquals(30, rv.adapter!!.itemCount)
        val newest = rv.row(0)
        assertEquals("m32", newest.text(R.id.left_chat_textview))
        assert(newest.top > rv.row(1).top) // reverse layout: the newest is the lowest
        // Opening marks the room seen because bob sent the last message; carl's room, last sent by
        // me, stays unseen.
        assertEquals(true, docs["chatrooms/${room("bob")}"]!!["seen"])

        openChat("carl")
        assertEquals(false, docs["chatrooms/${room("carl")}"]!!["seen"])
    }

    @Test
    fun longPressCopiesAndDeletesOnlyOwnMessage() {
        addRoom(listOf(me, "bob"), "bob", "m2", 1)
        addMessage(room("bob"), "m1", me, 2)
        addMessage(room("bob"), "m2", "bob", 1)
        val chat = openChat("bob")
        val rv = chat.findViewById<RecyclerView>(R.id.chat_recycler_view)

        // Row 0 is bob's m2, the newest: the dialog offers copy but hides delete.
        rv.row(0).performLongClick()
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.delete_message_chip).visibility)
        dialog.findViewById<View>(R.id.copy_message_chip).performClick()
        val clipboard = chat.getSystemService(ClipboardManager::class.java)
        assertEquals("m2", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // Row 1 is my own m1, whose dialog can delete it.
        rv.row(1).performLongClick()
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<View>(R.id.delete_message_chip).performClick()
        TestSupport.idle()
        assertNull(docs["chatrooms/${room("bob")}/chats/m1"])
        assertEquals(1, rv.adapter!!.itemCount)
    }

    @Test
    fun recentChatsNewestFirstWithPrefixCutAndUnseenDot() {
        openChat("dan") // left without a message: its room has no last message and isn't listed
        assertNotNull(docs["chatrooms/${room("dan")}"])
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.chat
        TestSupport.idle()
        val page = main.supportFragmentManager.fragments.first { it is chatFragment }.requireView()
        // No room is listed yet, so the hint shows.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.recent_chats_hint).visibility)

        addRoom(listOf("bob", me), "bob", "b".repeat(40), 5)
        addRoom(listOf(me, "carl"), me, "c".repeat(35), 1)
        // Not listed, because me is not among its users.
        addRoom(listOf("carl", "bob"), "bob", "not mine", 0)
        TestSupport.idle()
        assertEquals(View.GONE, page.findViewById<View>(R.id.recent_chats_hint).visibility)
        val rv = page.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(2, rv.adapter!!.itemCount)

        // carl's room, 1 minute old, sorts above bob's, 5 minutes old.
        val own = rv.row(0)
        assertEquals("carl", own.text(R.id.user_name_text))
        // My own 35-character message gets a "You: " prefix and is cut to 30 characters plus an
        // ellipsis; bob's 40-character one is cut to 36.
        assertEquals("You: " + "c".repeat(30) + "...", own.text(R.id.last_message_text))
        // The dot has a color filter only on bob's unseen message, not on my own.
        assertNull(own.findViewById<ImageView>(R.id.message_seen_notification).colorFilter)
        val theirs = rv.row(1)
        assertEquals("bob", theirs.text(R.id.user_name_text))
        assertEquals("b".repeat(36) + "...", theirs.text(R.id.last_message_text))
        assertNotNull(theirs.findViewById<ImageView>(R.id.message_seen_notification).colorFilter)

        theirs.performClick()
        // Tapping a row opens ChatActivity for the other user, passed as userId and username
        // extras.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component!!.className)
        assertEquals("bob", started.getStringExtra("userId"))
        assertEquals("bob", started.getStringExtra("username"))

        // bob's lookup, ending after the row is bound back to carl's room, leaves it showing carl
        assertEquals(setOf("carl"), rv.rebindLate(0, 1))
    }
}
