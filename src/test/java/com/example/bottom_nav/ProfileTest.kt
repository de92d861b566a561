/*
 * Covers user search, the profile dialog, another user's ProfileActivity and the profile page
 * inside MainActivity. Tests seed users and posts through TestSupport, drive the views with
 * clicks, and read results from three places: the document map (store) keyed by path such as
 * "users/u2", the latest dialog's views, and the next started activity. The photo test runs the
 * whole chain: pick result, a crop activity built under Robolectric, its result fed back, the
 * upload to storage and the stored photoUrl. Each step idles or settles before asserting so queued
 * callbacks have run.
 */
package com.example.bottom_nav

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.example.bottom_nav.TestSupport.holderAt
import com.example.bottom_nav.TestSupport.settle
import com.example.bottom_nav.TestSupport.text
import com.example.bottom_nav.fragment.profileFragment
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.DialogUtil
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** User search, the profile dialog, another user's profile, and my profile. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * Read on each access, so it reflects the current test's documents.
     */
    private val store get() = FirebaseFirestore.getInstance().docs

    @get:Rule
    val fresh = TestSupport.Fresh()

    /**
     * The most recent dialog's views, so text lookups see the dialog just opened.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog().window!!.decorView
    /**
     * Removes the intent it returns from the queue, so each call gives the next one, or null when
     * none is left.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity
    /**
     * Opens ProfileActivity with the given user packed into its intent.
     */
    private fun profileOf(user: UserModel) = Robolectric.buildActivity(ProfileActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java).also { AndroidUtil.passUserModelAsIntent(it, user) }).setup().get()

    @Test
    fun searchUsersByNamePrefix() {
        TestSupport.signInWithProfile("ann")
        listOf("u2" to "anna", "u3" to "bob").forEach { TestSupport.addUser(it.first, it.second) }
        val screen = Robolectric.buildActivity(SearchUserActivity::class.java).setup().get()
        val input = screen.findViewById<EditText>(R.id.search_username_input)
        val button = screen.findViewById<View>(R.id.search_user_btn)
        button.performClick()
        // An empty query sets an error on the field instead of searching.
        assertEquals("Write a username", input.error)

        // The prefix "an" matches ann and anna but not bob; the signed-in user's row gets "
        // (you)".
        input.setText("an")
        button.performClick()
        TestSupport.idle()
        val rv = screen.findViewById<RecyclerView>(R.id.search_user_recycler_view)
        val rows = (0 until rv.adapter!!.itemCount).map { rv.holderAt(it).itemView }
        assertEquals(listOf("ann (you)", "anna"), rows.map { it.text(R.id.user_name_text) })
        // Tapping a row opens the profile dialog for that user.
        rows[1].performClick()
        TestSupport.idle()
        assertEquals("anna", latestDialog().text(R.id.username))

        // a failed search gives the button back
        FirebaseFirestore.getInstance().denied += "users"
        button.performClick()
        TestSupport.idle()
        // After the failure the button is shown again and the progress bar hidden, so the search
        // can be retried.
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.search_user_progressBar).visibility)
    }

    @Test
    fun profileDialogActionsAndDeveloperDelete() {
        val me = TestSupport.signInWithProfile("ann")
        val bob = TestSupport.addUser("u2", "bob")
        TestSupport.addPost("p1", "u2", "bob's")
        TestSupport.addPost("p2", me.userId!!, "mine")
        val screen = Robolectric.buildActivity(SearchUserActivity::class.java).setup().get()
        DialogUtil.showDialogProfile(screen, bob)
        TestSupport.idle()
        val dialog = latestDialog()
        // The dialog shows the name and the bio addUser gave, "bio of bob".
        assertEquals(listOf("bob", "bio of bob"), listOf(dialog.text(R.id.username), dialog.text(R.id.bio)))
        // A user who is not a developer doesn't see the developer menu.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.developer_drop_menu).visibility)
        dialog.findViewById<View>(R.id.send_message_chip).performClick()
        val chat = started(screen)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat is opened with the other user's id under "userId".
        assertEquals("u2", chat.getStringExtra("userId"))
        dialog.findViewById<View>(R.id.see_full_profile_chip).performClick()
        assertEquals(ProfileActivity::class.java.name, started(screen).component!!.className)

        // a developer gets the menu; its delete chip removes that user's posts only
        TestSupport.addUser(me.userId!!, "ann", isDeveloper = true)
        // Re-adding ann with isDeveloper rewrites her document; reopening the dialog reads the
        // flag again.
        DialogUtil.showDialogProfile(screen, bob)
        TestSupport.idle()
        val menu = latestDialog().findViewById<View>(R.id.developer_drop_menu)
        assertEquals(View.VISIBLE, menu.visibility)
        menu.performClick()
        latestDialog().findViewById<View>(R.id.delete_account_chip).performClick()
        TestSupport.idle()
        // Only Ann's p2 remains; bob's p1 was removed.
        assertEquals(listOf("posts/p2"), store.keys.filter { it.startsWith("posts/") })
    }

    @Test
    fun otherProfileFollowUnfollowAndPosts() {
        val me = TestSupport.signInWithProfile("ann")
        val bob = TestSupport.addUser("u2", "bob")
        // minutesAgo sets the age, so "new" should list before "old".
        TestSupport.addPost("old", "u2", "first", minutesAgo = 10)
        TestSupport.addPost("new", "u2", "second", minutesAgo = 1)
        TestSupport.addPost("other", me.userId!!, "not bob's")
        val screen = profileOf(bob)
        // Reads bob's followers list and followersCount afresh on each call; the count is stored
        // as a string.
        val follow = { store["users/u2"]!!.let { it["followers"] to it["followersCount"] } }
        settle()
        val view = screen.window.decorView
        val chip = view.findViewById<TextView>(R.id.follow_chip)
        assertEquals(listOf("bob", "bio of bob", "Follow"), listOf(view.text(R.id.username), view.text(R.id.bio), chip.text.toString()))
        // Only bob's posts, newest first.
        assertEquals(listOf("new", "old"), screen.postAdater.snapshot().items.map { it.postId })

        chip.performClick()
        TestSupport.idle()
        // The first tap follows: Ann's uid is added, the count becomes "1" and the chip reads
        // "Following".
        assertEquals(listOf(me.userId) to "1", follow())
        assertEquals(listOf("Following", "1 followers"), listOf(chip.text.toString(), view.text(R.id.followers_count_text_view)))

        chip.performClick()
        TestSupport.idle()
        // The second tap unfollows: the list is empty again and the count is "0".
        assertEquals(emptyList<String>() to "0", follow())
        assertEquals("Follow", chip.text.toString())

        val mine = profileOf(me)
        settle()
        // On one's own profile the follow chip is hidden.
        assertEquals(View.GONE, mine.findViewById<View>(R.id.follow_chip).visibility)
    }

    @Test
    fun myProfileBioNamePhotoAndSettings() {
        val uid = TestSupport.signInWithProfile("ann").userId!!
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Page 2 is the profile page.
        main.findViewById<ViewPager2>(R.id.view_pager).currentItem = 2
        settle()
        // single fails if the profile fragment is missing or there is more than one.
        val page = main.supportFragmentManager.fragments.filterIsInstance<profileFragment>().single().requireView()
        val user = { store["users/$uid"]!! }
        assertEquals(listOf("ann", "bio of ann"), listOf(page.text(R.id.username), page.text(R.id.bio)))

        // Taps a field, types into the alert dialog it opens, confirms and idles so the save has
        // run.
        fun answer(field: Int, edit: Int, text: String) {
            page.findViewById<View>(field).performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            dialog.findViewById<EditText>(edit).setText(text)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            TestSupport.idle()
        }
        // A bio of only spaces is rejected and the stored bio is left as it was.
        answer(R.id.bio, R.id.edit_text_bio, "   ")
        assertEquals("The bio cannot be empty", ShadowToast.getTextOfLatestToast())
        assertEquals("bio of ann", user()["bio"])
        answer(R.id.bio, R.id.edit_text_bio, "hello there")
        assertEquals(listOf("hello there", "hello there"), listOf(user()["bio"], page.text(R.id.bio)))

        // "Ann" has 3 characters, under the minimum of 4, so it is rejected; "Ann Lee 2" has 9 and
        // is saved with its spaces and digit.
        answer(R.id.username, R.id.edit_text_name, "Ann")
        assertEquals("At least 4 characters", ShadowToast.getTextOfLatestToast())
        assertEquals("ann", user()["displayName"])
        answer(R.id.username, R.id.edit_text_name, "Ann Lee 2")
        assertEquals(listOf("Ann Lee 2", "Ann Lee 2"), listOf(user()["displayName"], page.text(R.id.username)))

        // photo: picker -> crop -> upload -> photoUrl, shown
        val photo = page.findViewById<android.widget.ImageView>(R.id.profile_pic_image_view)
        photo.performClick()
        val pick = started(main)
        assertEquals(Intent.ACTION_PICK, pick.action)
        // The pick returns a 40x20 PNG, after which the app starts the crop screen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(TestSupport.pngUri(40, 20)))
        TestSupport.idle()
        val toCrop = started(main)
        // Builds the crop activity from that intent and reads the result it set during create,
        // then feeds it back as if cropping had finished.
        val crop = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, toCrop).create().get())
        shadowOf(main).receiveResult(toCrop, crop.resultCode, crop.resultIntent)
        settle()
        val uploaded = FirebaseStorage.getInstance().files["profile_photos/$uid"]!!
        // A square crop of a 40x20 image is limited by its 20-pixel height, so the uploaded width
        // is 20.
        assertEquals(20, BitmapFactory.decodeFile(uploaded.path).width) // cropped 1:1
        // photoUrl is the file URI of the uploaded file.
        assertEquals(Uri.fromFile(uploaded).toString(), user()["photoUrl"])
        assert(photo.drawable != null)

        page.findViewById<View>(R.id.settings_chip).performClick()
        assertEquals(SettingsActivity::class.java.name, started(main).component!!.className)
    }

    @Test
    fun myProfileWithoutItsDocumentYetIgnoresTaps() {
        // Signs in without a profile, so no users document exists for this uid.
        TestSupport.signIn("ann@example.com")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<ViewPager2>(R.id.view_pager).currentItem = 2
        settle()
        val page = main.supportFragmentManager.fragments.filterIsInstance<profileFragment>().single().requireView()
        // With no document loaded, each tap should do nothing: no dialog and no started activity.
        for (field in listOf(R.id.bio, R.id.username, R.id.profile_pic_image_view)) page.findViewById<View>(field).performClick()
        TestSupport.idle()
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertEquals(null, started(main))
    }
}
