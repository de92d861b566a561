/*
 * Robolectric tests for the home feed inside MainActivity: paging and the ordering chips, the
 * create-post dialog with text and photo, liking, row binding, and the own-post menu. openHome
 * builds the activity and finds the single homeFragment and its list, whose adapter is a
 * ConcatAdapter holding one RecentPostPagingAdapter; ids reads the posts paged in so far. After
 * each click or lifecycle step, settle lets pending work end. Results are checked in the in-memory
 * Firestore docs and Storage files maps.
 */
package com.example.bottom_nav

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.bottom_nav.TestSupport.holderAt
import com.example.bottom_nav.TestSupport.rebindLate
import com.example.bottom_nav.TestSupport.settle
import com.example.bottom_nav.adapter.RecentPostPagingAdapter
import com.example.bottom_nav.fragment.homeFragment
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The home feed, creating a post, and the post row actions on home feed rows. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedTest {
    private lateinit var me: String
    /**
     * Kept so a test can pause, stop and destroy the activity while a write is pending.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var home: homeFragment
    private lateinit var rv: RecyclerView
    private val docs get() = FirebaseFirestore.getInstance().docs

    @get:Rule
    val fresh = TestSupport.Fresh()

    @Before
    fun setUp() {
        me = TestSupport.signInWithProfile("ann").userId!!
    }

    private fun openHome() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        settle()
        // single fails the test if no homeFragment, or more than one, is attached.
        home = main.supportFragmentManager.fragments.filterIsInstance<homeFragment>().single()
        rv = home.requireView().findViewById(R.id.posts_recycler_view)
    }

    private fun feed() = (rv.adapter as ConcatAdapter).adapters.filterIsInstance<RecentPostPagingAdapter>().single()
    /**
     * The snapshot holds only the pages loaded so far, not the whole collection.
     */
    private fun ids() = feed().snapshot().items.map { it.postId }

    /**
     * The cast fails if row i is not a post row.
     */
    private fun row(i: Int) = rv.holderAt(i) as RecentPostPagingAdapter.PostViewHolder

    private fun click(id: Int) { home.requireView().findViewById<View>(id).performClick(); settle() }

    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    /**
     * button is a DialogInterface constant such as BUTTON_POSITIVE.
     */
    private fun press(button: Int) { dialog().getButton(button).performClick(); settle() }

    @Test
    fun feedPagesNewestFirstAndSwitchesToMostLiked() {
        // p00 is the newest; likeCount is a string, so "9" > "2" > "10" > "0"
        for (i in 0 until 25) TestSupport.addPost("p%02d".format(i), me, "post $i", minutesAgo = i.toLong())
        // Re-adds p20 to p22 at the same age with n likers u1 to un, so their likeCounts are "10",
        // "9" and "2".
        for ((id, n) in listOf("p20" to 10, "p21" to 9, "p22" to 2))
            TestSupport.addPost(id, me, id, minutesAgo = id.drop(1).toLong(), likedBy = (1..n).map { "u$it" })
        openHome()
        // the first page and, as its rows are shown, the next one: 10 a page
        assertEquals((0 until 20).map { "p%02d".format(it) }, ids())
        // Showing row 19, the end of the second page, makes the list fetch the third page, which
        // holds the last five posts.
        rv.scrollToPosition(19)
        row(19)
        settle()
        assertEquals((0 until 25).map { "p%02d".format(it) }, ids())

        click(R.id.most_liked_chip)
        assertEquals(listOf("p21", "p22", "p20"), ids().take(3))
        click(R.id.most_recent_chip)
        // Back on most recent, the order is by time again.
        assertEquals(listOf("p00", "p01"), ids().take(2))
    }

    @Test
    fun createTextPostAndSeeIt_emptyPostIsRefused() {
        openHome()
        click(R.id.create_post_button)
        // Posting with an empty box is refused with a toast and writes nothing.
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Enter something to post", ShadowToast.getTextOfLatestToast())
        assertFalse(docs.keys.any { it.startsWith("posts/") })

        click(R.id.create_post_button)
        dialog().findViewById<EditText>(R.id.create_post_edit_text).setText("  hello  ")
        press(DialogInterface.BUTTON_POSITIVE)
        val (path, post) = docs.entries.single { it.key.startsWith("posts/") }
        // Spaces around the text are trimmed, and the post's id field equals its document id.
        assertEquals("hello", post["postBody"])
        assertEquals(me, post["authorId"])
        assertNotNull(post["timestamp"])
        assertEquals(path.removePrefix("posts/"), post["postId"])

        // The snackbar's action opens PostActivity for the new post.
        main.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(PostActivity::class.java.name, open.component!!.className)
        assertEquals(post["postId"], open.getStringExtra("postId"))
    }

    @Test
    fun failedPostWriteIsReported_leavingBeforeItEndsIsFine() {
        fun post() {
            click(R.id.create_post_button)
            dialog().findViewById<EditText>(R.id.create_post_edit_text).setText("hello")
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        openHome()
        FirebaseFirestore.getInstance().denied += "posts"
        // With posts denied the write fails, its error message is toasted and no snackbar appears.
        post()
        settle()
        assertEquals("Missing or insufficient permissions.", ShadowToast.getTextOfLatestToast())
        assertNull(main.findViewById<View>(com.google.android.material.R.id.snackbar_action))

        FirebaseFirestore.getInstance().denied.clear()
        post()
        // The activity is destroyed before the write ends, yet the post is still stored and the
        // test runs on without error.
        controller.pause().stop().destroy()
        settle()
        assertEquals("hello", docs.values.single { it["postBody"] != null }["postBody"])
    }

    @Test
    fun pickedPhotoIsUploadedAndPreviewed_cancelDeletesIt() {
        openHome()
        click(R.id.create_post_button)
        val dialogView = dialog()
        // The photo button starts an ACTION_PICK intent whose result, a 4x4 PNG, is delivered back
        // to main.
        dialogView.findViewById<View>(R.id.add_post_photo_button).performClick()
        val pick = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(TestSupport.pngUri(4, 4)))
        settle()
        // The picked image is uploaded under post_photos/ and my user id before posting, and the
        // preview replaces the spinner.
        assert(FirebaseStorage.getInstance().files.keys.single().startsWith("post_photos/$me/"))
        assertEquals(View.VISIBLE, dialogView.findViewById<View>(R.id.post_photo_preview).visibility)
        assertEquals(View.GONE, dialogView.findViewById<View>(R.id.photo_preview_progressBar).visibility)

        // Cancelling deletes the uploaded file and creates no post.
        press(DialogInterface.BUTTON_NEGATIVE)
        assert(FirebaseStorage.getInstance().files.isEmpty())
        assertFalse(docs.keys.any { it.startsWith("posts/") })
    }

    @Test
    fun likeAndUnlikeSomeoneElsesPost() {
        TestSupport.addUser("bob", "bob")
        TestSupport.addPost("p1", "bob", "bob's post")
        openHome()
        val holder = row(0)
        // The menu is hidden on a post by someone else.
        assertEquals(View.GONE, holder.binding.postMenuOptions.visibility)

        holder.binding.likeIcon.performClick()
        settle()
        // A like adds me to likedBy, sets likeCount to "1" and tints the icon; unliking reverses
        // all three.
        assertEquals(listOf(me), docs["posts/p1"]!!["likedBy"])
        assertEquals("1", docs["posts/p1"]!!["likeCount"])
        assertNotNull(holder.binding.likeIcon.colorFilter)

        holder.binding.likeIcon.performClick()
        settle()
        assertEquals(emptyList<String>(), docs["posts/p1"]!!["likedBy"])
        assertEquals("0", docs["posts/p1"]!!["likeCount"])
        assertNull(holder.binding.likeIcon.colorFilter)

        // a like made elsewhere since the page loaded is counted too
        FirebaseFirestore.getInstance().collection("posts").document("p1").update("likedBy", FieldValue.arrayUnion("carl"))
        holder.binding.likeIcon.performClick()
        settle()
        assertEquals("2", docs["posts/p1"]!!["likeCount"])
    }

    @Test
    fun rowShowsItsOwnPostAfterALateLookupOrAMissingAuthor() {
        TestSupport.addUser("bob", "bob")
        TestSupport.addPost("p1", "bob", "bob's post")
        TestSupport.addPost("p2", me, "ann's post", minutesAgo = 1)
        // p3's author has no user document.
        TestSupport.addPost("p3", "gone", "gone's post", minutesAgo = 2)
        openHome()
        // p2's author lookup, ending after the row is bound back to p1, leaves it showing bob
        assertEquals(setOf("bob"), rv.rebindLate(0, 1))

        // bob's row reused for a post whose author has no user document: its own body, no profile
        val holder = row(0)
        // Binds bob's row to position 2, which is p3, as a recycled holder would be.
        feed().onBindViewHolder(holder, 2)
        settle()
        assertEquals("gone's post", holder.binding.postBody.text.toString())
        // With no profile to open, the picture gets no click listener.
        assertFalse(holder.binding.profilePic.hasOnClickListeners())
    }

    /** Opens the row's menu and picks an item. */
    private fun menu(i: Int, item: Int) {
        // Invokes the popup's listener directly with the chosen item, as a tap on it would.
        row(i).binding.postMenuOptions.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        settle()
    }

    private fun edit(i: Int, text: String) {
        menu(i, R.id.edit_post_option)
        // The edit dialog reuses the create-post text field.
        dialog().findViewById<EditText>(R.id.create_post_edit_text).setText(text)
        press(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun ownPostMenuEditsAndDeletes() {
        TestSupport.addPost("text", me, "old text")
        TestSupport.addPost("pic", me, "caption", minutesAgo = 1)
        // pic, 1 minute older, lands at row 1; its photo URL and Storage file let the test check
        // that deleting removes both.
        FirebaseFirestore.getInstance().collection("posts").document("pic").update("postPhoto", "file:///pic.png")
        val photo = File.createTempFile("pic", null).also { FirebaseStorage.getInstance().files["post_photos/$me/pic"] = it }
        openHome()
        // The menu shows on my own post.
        assertEquals(View.VISIBLE, row(0).binding.postMenuOptions.visibility)

        // text only: empty text is refused, new text is stored and shown
        edit(0, " ")
        assertEquals("Enter something to post", ShadowToast.getTextOfLatestToast())
        assertEquals("old text", docs["posts/text"]!!["postBody"])
        edit(0, "new text")
        assertEquals("new text", docs["posts/text"]!!["postBody"])
        assertEquals("new text", row(0).binding.postBody.text.toString())
        feed().onBindViewHolder(row(0), 0) // bound again, as after scrolling away and back
        settle()
        assertEquals("new text", row(0).binding.postBody.text.toString())
        // with a photo the text may be cleared
        edit(1, "")
        // Clearing the text of a photo post stores a null body, and the key stays in the document.
        assertNull(docs["posts/pic"]!!["postBody"])
        assert(docs["posts/pic"]!!.containsKey("postBody"))

        menu(1, R.id.delete_post_option)
        // Confirming the delete removes the post, its Storage entry and the file behind it, and
        // leaves the other post.
        press(DialogInterface.BUTTON_POSITIVE)
        assertNull(docs["posts/pic"])
        assert(FirebaseStorage.getInstance().files.isEmpty() && !photo.exists())
        assertNotNull(docs["posts/text"])
    }
}
