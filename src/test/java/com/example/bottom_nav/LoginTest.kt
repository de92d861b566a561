/*
 * Drives the login screens under Robolectric and checks what each sign-in path stores in the users
 * documents and which activity it opens next. The Google tests tap the chip, take the chooser it
 * started from the shadow queue, and hand a result back. The phone tests type a number, read the
 * six-character code from the PhoneAuthProvider log and submit it. Helpers idle after clicks and
 * results so queued main-looper work has run before anything is asserted, and userDoc reads the
 * document map at "users/<uid>" to check the stored fields.
 */
package com.example.bottom_nav

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.bottom_nav.TestSupport.idle
import com.example.bottom_nav.login.LoginActivity
import com.example.bottom_nav.login.PhoneLoginActivity
import com.example.bottom_nav.util.FirebaseUtil
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** Google login and phone login. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val fresh = TestSupport.Fresh()

    /**
     * Idling after the click lets any work the click posted to the main looper finish, so the
     * caller can assert straight away.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Only sets the field's text; nothing is submitted until a later click, whose idle runs the
     * follow-up.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Returns null when no document exists at that path; callers turn that into a failure with !!.
     */
    private fun userDoc(uid: String) = FirebaseFirestore.getInstance().docs["users/$uid"]

    /** Taps the Google chip and answers the account chooser it started. */
    private fun LoginActivity.answerGoogle(resultCode: Int, account: Intent?) {
        click(R.id.google_chip)
        // nextStartedActivity removes the chooser from the shadow's queue, so a later
        // nextStartedActivity check sees only activities started after it, such as MainActivity.
        val chooser = shadowOf(this).nextStartedActivity
        // Hands the code and extras back to the activity as if the chooser had finished; a null or
        // empty intent stands for a result without an account.
        shadowOf(this).receiveResult(chooser, resultCode, account)
        idle()
    }

    /**
     * The photo URL is built from the name, so the "Ann" account's photoUrl ends in "Ann.png",
     * which the first test expects in the stored document.
     */
    private fun account(email: String, name: String) =
        Intent().putExtra("email", email).putExtra("displayName", name).putExtra("photoUrl", "https://example.com/$name.png")

    @Test
    fun googleLoginCreatesUserAndOpensMain() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.answerGoogle(Activity.RESULT_OK, account("ann@example.com", "Ann"))

        // A successful result leaves a signed-in user, so the id is non-null and keys the users
        // document checked below.
        val uid = FirebaseUtil.getCurrentUserId()!!
        val doc = userDoc(uid)!!
        assertEquals("Ann", doc["displayName"])
        assertEquals("ann@example.com", doc["email"])
        assertEquals("https://example.com/Ann.png", doc["photoUrl"])
        assertEquals(uid, doc["userId"])
        // A new user's bio comes from the default_bio resource, not from the account extras.
        assertEquals(login.getString(R.string.default_bio), doc["bio"])
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assert(login.isFinishing)
    }

    @Test
    fun cancelledChooserStaysOutAndReturningUserKeepsProfile() {
        // Sign in, create a profile, then sign out: this leaves a known uid with an existing
        // document, so the later Google result with the same email counts as a returning user.
        val uid = TestSupport.signIn("ann@example.com")
        TestSupport.addUser(uid, "Ann Old")
        FirebaseAuth.getInstance().signOut()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        // A cancelled chooser keeps everyone signed out, hides the progress bar and starts
        // nothing.
        login.answerGoogle(Activity.RESULT_CANCELED, null)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(View.GONE, login.findViewById<View>(R.id.login_progressBar).visibility)
        assertNull(shadowOf(login).nextStartedActivity)
        // an OK result without an account is a failed task: its error is shown
        login.answerGoogle(Activity.RESULT_OK, Intent())
        assertNull(FirebaseAuth.getInstance().currentUser)
        // The toast shows the error, whose text includes the exception's type name.
        assert(ShadowToast.getTextOfLatestToast().contains("ApiException"))
        assertNull(shadowOf(login).nextStartedActivity)

        // Same email as signIn, so the same uid comes back and the stored "Ann Old" is kept rather
        // than replaced with "Ann New".
        login.answerGoogle(Activity.RESULT_OK, account("ann@example.com", "Ann New"))
        assertEquals(uid, FirebaseUtil.getCurrentUserId())
        assertEquals("Ann Old", userDoc(uid)!!["displayName"])
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    /**
     * Takes the last six characters of the newest PhoneAuthProvider log message, so it depends on
     * that message ending with the code.
     */
    private fun sentCode() = ShadowLog.getLogsForTag("PhoneAuthProvider").last().msg.takeLast(6)

    @Test
    fun phoneLoginCreatesUserAndOpensMain() {
        val screen = Robolectric.buildActivity(PhoneLoginActivity::class.java).setup().get()
        screen.type(R.id.phoneEt, "+886912345678")
        screen.click(R.id.phoneContinueBtn)

        // After continue, the code entry is shown, the phone entry hidden, and the label repeats
        // the number entered.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.codeLl).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.phoneLl).visibility)
        assert(screen.findViewById<TextView>(R.id.codeSentTv).text.contains("+886912345678"))

        screen.type(R.id.codeEt, sentCode())
        screen.click(R.id.codeSubmitBtn)

        val doc = userDoc(FirebaseUtil.getCurrentUserId()!!)!!
        // A phone account has no name, so the stored displayName is "user1234" and photoUrl is the
        // basic profile picture.
        assertEquals("user1234", doc["displayName"])
        assertEquals(FirebaseUtil.getBasicProfilePicture(), doc["photoUrl"])
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun phoneLoginErrors() {
        val screen = Robolectric.buildActivity(PhoneLoginActivity::class.java).setup().get()
        // Continue with an empty number only shows a toast.
        screen.click(R.id.phoneContinueBtn)
        assertEquals(screen.getString(R.string.please_enter_phone_number), ShadowToast.getTextOfLatestToast())

        screen.type(R.id.phoneEt, "+886912345678")
        screen.click(R.id.phoneContinueBtn)
        // Submitting before any code is typed shows the verification-code toast.
        screen.click(R.id.codeSubmitBtn)
        assertEquals(screen.getString(R.string.please_enter_verification_code), ShadowToast.getTextOfLatestToast())

        val code = sentCode()
        val toasts = ShadowToast.shownToastCount()
        // Changes only the first digit, with wraparound: a code "912345" becomes "012345", so the
        // length stays six and the code is wrong.
        screen.type(R.id.codeEt, "${(code[0] - '0' + 1) % 10}${code.drop(1)}")
        screen.click(R.id.codeSubmitBtn)
        // A wrong code shows exactly one toast, leaves the user signed out and starts nothing.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
