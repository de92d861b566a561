/*
 * Robolectric tests for CommentActivity on post p1, written by bob, with ann signed in. Comments
 * are seeded straight into the in-memory Firestore, with likeCount set to the size of likedBy as a
 * string, and read back from docs by path. Rows come from posts_recycler_view. The tests cover
 * sending, failed writes, ordering by likes, like toggling, late author lookups and the long-press
 * dialog.
 */
package com.example.bottom_nav

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.bottom_nav.TestSupport.holderAt
import com.example.bottom_nav.TestSupport.rebindLate
import com.example.bottom_nav.TestSupport.send
import com.example.bottom_nav.TestSupport.text
import com.example.bottom_nav.model.CommentModel
import com.example.bottom_nav.util.FirebaseUtil
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** The comments of a post (CommentActivity, CommentAdapter). */
@RunWith(RobolectricTestRunner::class)
class CommentTest {
    private val docs get() = FirebaseFirestore.getInstance().docs
    private lateinit var me: String

    @get:Rule
    val fresh = TestSupport.Fresh()

    @Before
    fun setUp() {
        me = TestSupport.signInWithProfile("ann").userId!!
        TestSupport.addUser("bob", "bob")
        TestSupport.addPost("p1", "bob", "hello")
    }

    private fun open(postId: String = "p1"): Activity {
        // The post id travels as the postId extra; open("gone") names a post with no document.
        val intent = Intent(RuntimeEnvironment.getApplication(), CommentActivity::class.java).putExtra("postId", postId)
        return Robolectric.buildActivity(CommentActivity::class.java, intent).setup().get().also { TestSupport.idle() }
    }

    /**
     * likeCount is stored as a string, so two likes give "2".
     */
    private fun addComment(id: String, author: String, body: String, likedBy: List<String>) =
        FirebaseUtil.allCommentsCollectionReference("p1").document(id).set(CommentModel(id, "p1", author,
            Timestamp(Date()), body, likedBy.toMutableList(), likedBy.size.toString()))

    private fun row(activity: Activity, i: Int): View =
        activity.findViewById<RecyclerView>(R.id.posts_recycler_view).holderAt(i).itemView

    /**
     * Documents under p1's comments path; the post document itself doesn't match the prefix.
     */
    private fun comments() = docs.filterKeys { it.startsWith("posts/p1/comments/") }.values

    @Test
    fun sendCommentStoresItCountsItAndShowsIt() {
        val activity = open()
        val send = activity.findViewById<View>(R.id.message_send_button)
        send.performClick()
        assertEquals("Please type something first", ShadowToast.getTextOfLatestToast())
        // A refused empty comment writes nothing.
        assert(comments().isEmpty())

        activity.findViewById<EditText>(R.id.chat_message_input).setText("  nice post ")
        send.performClick()
        TestSupport.idle()

        val stored = comments().single()
        // Surrounding spaces are trimmed before storing.
        assertEquals("nice post", stored["commentBody"])
        assertEquals(me, stored["commentatorId"])
        // The post's commentCount, a string, counts the new comment.
        assertEquals("1", docs["posts/p1"]!!["commentCount"])
        // A stored comment clears the input.
        assertEquals("", activity.findViewById<EditText>(R.id.chat_message_input).text.toString())
        val row = row(activity, 0)
        assertEquals("nice post", row.text(R.id.post_body))
        // The row shows the author's username, looked up from the commentator id.
        assertEquals("ann", row.text(R.id.user_name_text))
    }

    @Test
    fun failedWriteKeepsTheComment_missingPostStillTakesOne() {
        FirebaseFirestore.getInstance().denied += "posts/p1/comments"
        val activity = open()
        // With comment writes denied, the text stays in the input and the count is not raised.
        assertEquals("nice post", activity.send("nice post").text.toString())
        assert(comments().isEmpty())
        assertEquals("0", docs["posts/p1"]!!["commentCount"])
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.message_send_button).visibility)

        // A post id with no post document still accepts a comment under its path.
        open("gone").send("nice post")
        assertEquals("nice post", docs.filterKeys { it.startsWith("posts/gone/comments/") }.values.single()["commentBody"])
    }

    @Test
    fun listedByLikeCountAndLikeToggles() {
        addComment("c1", "bob", "plain", emptyList())
        addComment("c2", "bob", "liked", listOf("x", "y"))
        val activity = open()
        // c2, liked twice, is listed above c1, which has no likes.
        assertEquals("liked", row(activity, 0).text(R.id.post_body))
        val plain = row(activity, 1)
        assertEquals("plain", plain.text(R.id.post_body))
        val count = plain.findViewById<TextView>(R.id.post_like_count)
        // A zero count is hidden but keeps its space.
        assertEquals(View.INVISIBLE, count.visibility)

        plain.findViewById<View>(R.id.like_icon).performClick()
        TestSupport.idle()
        // The first tap adds me to likedBy and raises the count to "1", shown as "1 likes".
        assertEquals(listOf(me), docs["posts/p1/comments/c1"]!!["likedBy"])
        assertEquals("1", docs["posts/p1/comments/c1"]!!["likeCount"])
        assertEquals(View.VISIBLE, count.visibility)
        assertEquals("1 likes", count.text.toString())

        plain.findViewById<View>(R.id.like_icon).performClick()
        TestSupport.idle()
        // A second tap removes me again and hides the count.
        assertEquals(emptyList<String>(), docs["posts/p1/comments/c1"]!!["likedBy"])
        assertEquals("0", docs["posts/p1/comments/c1"]!!["likeCount"])
        assertEquals(View.INVISIBLE, count.visibility)
    }

    @Test
    fun lateAuthorLookupLeavesARowBoundAgainAlone() {
        addComment("mine", me, "my words", listOf("x"))
        addComment("theirs", "bob", "bob's words", emptyList())
        val rv = open().findViewById<RecyclerView>(R.id.posts_recycler_view)
        // Row 0 is mine, ranked first by its one like; after being bound to bob's comment and
        // back, it shows only ann, not bob's late-arriving name.
        assertEquals(setOf("ann"), rv.rebindLate(0, 1))
    }

    @Test
    fun longPressCopiesAndDeletesOnlyOwnComment() {
        addComment("mine", me, "my words", listOf("x"))
        addComment("theirs", "bob", "bob's words", emptyList())
        val activity = open()

        // Row 1 is bob's comment: copy is offered and delete hidden, and copying closes the
        // dialog.
        row(activity, 1).performLongClick()
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.delete_message_chip).visibility)
        dialog.findViewById<View>(R.id.copy_message_chip).performClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("bob's words", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertFalse(dialog.isShowing)

        // Row 0 is my own comment, which the dialog can delete.
        row(activity, 0).performLongClick()
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<View>(R.id.delete_message_chip).performClick()
        TestSupport.idle()
        assertEquals(listOf("bob's words"), comments().map { it["commentBody"] })
        // After the delete the count is "1", the one comment left.
        assertEquals("1", docs["posts/p1"]!!["commentCount"])
        assertEquals("bob's words", row(activity, 0).text(R.id.post_body))
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.posts_recycler_view).adapter!!.itemCount)
    }
}
