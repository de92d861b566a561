/*
 * Checks PostActivity's post row and its preview of the most liked comment, and the like, share
 * and delete actions on that row. setUp signs in "ann" and adds user "bob" before each test. open
 * builds the screen with a postId extra and idles so its queries have delivered rows, and row
 * casts a list's first holder to the type the caller names. Comments are written straight into a
 * post's comments collection with a chosen likeCount string, which decides the one the preview
 * shows.
 */
package com.example.bottom_nav

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.bottom_nav.TestSupport.holderAt
import com.example.bottom_nav.TestSupport.rebindLate
import com.example.bottom_nav.adapter.CommentsPreviewAdapter
import com.example.bottom_nav.adapter.RecentPostAdapter
import com.example.bottom_nav.model.CommentModel
import com.example.bottom_nav.model.PostModel
import com.example.bottom_nav.util.FirebaseUtil
import com.firebase.ui.firestore.FirestoreRecyclerOptions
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu

/** The post screen, and the row actions on its post row (RecentPostAdapter). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PostScreenTest {
    /**
     * Ann's uid, set in setUp before every test.
     */
    private lateinit var me: String

    @get:Rule
    val fresh = TestSupport.Fresh()

    @Before
    fun setUp() {
        me = TestSupport.signInWithProfile("ann").userId!!
        TestSupport.addUser("bob", "bob")
    }

    private fun open(postId: String): PostActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PostActivity::class.java).putExtra("postId", postId)
        val screen = Robolectric.buildActivity(PostActivity::class.java, intent).setup().get()
        TestSupport.idle()
        return screen
    }

    /**
     * The cast is unchecked, so asking for the wrong holder type fails at the caller when the
     * result is used, not inside row.
     */
    private fun <T : RecyclerView.ViewHolder> PostActivity.row(list: Int): T {
        @Suppress("UNCHECKED_CAST")
        return findViewById<RecyclerView>(list).holderAt(0) as T
    }

    /**
     * likeCount is a string; the tests give each comment its own count to steer which comment is
     * previewed.
     */
    private fun comment(postId: String, id: String, body: String, likeCount: String, author: String = "bob") =
        FirebaseUtil.allCommentsCollectionReference(postId).document(id)
            .set(CommentModel(id, postId, author, Timestamp.now(), body, mutableListOf(), likeCount))

    @Test
    fun showsThePostAndItsMostLikedCommentCut() {
        TestSupport.addPost("p1", "bob", "bob's post")
        TestSupport.addPost("p2", "bob", "another post")
        comment("p1", "c1", "short one", "1")
        // 74 a's, a space and 30 b's make 105 characters; the first 75 are the a's and the space,
        // trimming drops the space, then "..." is added.
        comment("p1", "c2", "a".repeat(74) + " " + "b".repeat(30), "5")
        val exactly75 = "c".repeat(75)
        // A comment of exactly 75 characters is shown whole, with no "...".
        comment("p2", "c3", exactly75, "0")

        val screen = open("p1")
        val post = screen.row<RecentPostAdapter.PostModelViewHolder>(R.id.posts_recycler_view)
        assertEquals("bob", post.usernameText.text.toString())
        assertEquals("bob's post", post.postBody.text.toString())
        // p1 has two comments but only one preview row, the one with likeCount "5".
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.comments_preview_recycler_view).adapter!!.itemCount)
        val preview = screen.row<CommentsPreviewAdapter.CommentPreviewModelViewHolder>(R.id.comments_preview_recycler_view)
        // the first 75 characters, trimmed, then "..."
        assertEquals("a".repeat(74) + "...", preview.postBody.text.toString())

        // Tapping the preview opens the comments screen for the same post.
        preview.itemView.performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(CommentActivity::class.java.name, next.component!!.className)
        assertEquals("p1", next.getStringExtra("postId"))

        val whole = open("p2").row<CommentsPreviewAdapter.CommentPreviewModelViewHolder>(R.id.comments_preview_recycler_view)
        assertEquals(exactly75, whole.postBody.text.toString())

        // a comment whose author has no user document still shows its body
        comment("p2", "c4", "left behind", "9", author = "gone")
        // c4's likeCount "9" is above c3's "0", so c4 is the comment previewed on p2.
        val orphan = open("p2").row<CommentsPreviewAdapter.CommentPreviewModelViewHolder>(R.id.comments_preview_recycler_view)
        assertEquals("left behind", orphan.postBody.text.toString())
    }

    @Test
    fun lateAuthorLookupLeavesAPostRowBoundAgainAlone() {
        TestSupport.addPost("p1", "bob", "bob's post")
        TestSupport.addPost("p2", me, "my post")
        val rv = open("p1").findViewById<RecyclerView>(R.id.posts_recycler_view)
        // Swaps in an adapter over all posts, so the list holds bob's post and Ann's post and its
        // rows are bound again.
        rv.adapter = RecentPostAdapter(FirestoreRecyclerOptions.Builder<PostModel>()
            .setQuery(FirebaseUtil.allPostCollectionReference(), PostModel::class.java).build()).apply { startListening() }
        TestSupport.idle()
        assertEquals(setOf("bob"), rv.rebindLate(0, 1))
    }

    @Test
    fun ownPostRowLikesAndDeletes() {
        TestSupport.addPost("mine", me, "my post")
        val screen = open("mine")
        val row = screen.row<RecentPostAdapter.PostModelViewHolder>(R.id.posts_recycler_view)

        // Liking one's own post adds the uid to likedBy, sets likeCount to the string "1" and
        // tints the icon.
        row.likeIcon.performClick()
        TestSupport.idle()
        assertEquals(listOf(me), FirebaseFirestore.getInstance().docs["posts/mine"]!!["likedBy"])
        assertEquals("1", FirebaseFirestore.getInstance().docs["posts/mine"]!!["likeCount"])
        assertNotNull(row.likeIcon.colorFilter)

        row.shareIcon.performClick()
        // Share starts a chooser whose EXTRA_INTENT carries the post body as its text.
        val chooser = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("my post", chooser.getStringExtra(Intent.EXTRA_TEXT))

        // The menu shows because the post belongs to the signed-in user.
        assertEquals(View.VISIBLE, row.postMenu.visibility)
        row.postMenu.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the popup's listener directly with the delete item, then confirms the dialog that
        // follows.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.delete_post_option))
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertNull(FirebaseFirestore.getInstance().docs["posts/mine"])
        // After deletion the document is gone and the list has no rows.
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.posts_recycler_view).adapter!!.itemCount)
    }
}
