package com.example.bottom_nav

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.bottom_nav.model.PostModel
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.FirebaseUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FcmEndpoint
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.storage.FirebaseStorage
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Date

/** Shared by the tests: empty stores, nobody signed in, and a few ways to sign in and seed data. */
object TestSupport {
    /**
     * Each test starts from empty stores, signed out, with the FCM endpoint stand-in running on this
     * machine, so no notification leaves it; the endpoint stops after the test (it is the only one,
     * whichever Robolectric sandbox started it).
     */
    class Fresh : ExternalResource() {
        override fun before() = reset()
        override fun after() = FcmEndpoint.stop()
    }

    private fun reset() {
        FirebaseFirestore.getInstance().docs.clear()
        FirebaseFirestore.getInstance().listeners.clear()
        FirebaseFirestore.getInstance().denied.clear()
        FirebaseStorage.getInstance().files.clear()
        FirebaseAuth.getInstance().signOut()
        FirebaseMessaging.getInstance().topics.clear()
        FcmEndpoint.start(RuntimeEnvironment.getApplication())
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Paging and Volley also work on other threads: idle the main looper a few times, with pauses. */
    fun settle() = repeat(20) { idle(); Thread.sleep(20) }

    /** Lays a list out tall enough for its rows to be bound, and returns the holder at [i]. */
    fun RecyclerView.holderAt(i: Int): RecyclerView.ViewHolder {
        measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(4000, EXACTLY))
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(i)!!.also { idle() }
    }

    /**
     * Binds the row at [i] to position [other] and at once back to [i], as a fast scroll does, so the
     * lookup made for [other] comes back late; returns each user name the row shows meanwhile.
     */
    @Suppress("UNCHECKED_CAST")
    fun RecyclerView.rebindLate(i: Int, other: Int): Set<String> {
        val holder = holderAt(i)
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).run { onBindViewHolder(holder, other); onBindViewHolder(holder, i) }
        val looper = shadowOf(Looper.getMainLooper())
        val names = mutableSetOf<String>()
        while (!looper.isIdle) { looper.runOneTask(); names += holder.itemView.text(R.id.user_name_text) }
        return names
    }

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Types [text] into a chat or comment screen's input and taps send; returns the input. */
    fun Activity.send(text: String): EditText = findViewById<EditText>(R.id.chat_message_input).also {
        it.setText(text)
        findViewById<View>(R.id.message_send_button).performClick()
        idle()
    }

    /** A blank PNG of that size in the cache dir, as a picker would hand it back. */
    fun pngUri(width: Int, height: Int): Uri {
        val png = File(RuntimeEnvironment.getApplication().cacheDir, "picked.png")
        png.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(png)
    }

    /** Signs in through the Google path and returns the uid. */
    fun signIn(email: String, name: String = email.substringBefore('@')): String {
        val result = Intent().putExtra("email", email).putExtra("displayName", name)
        val account = GoogleSignIn.getSignedInAccountFromIntent(result).result
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.idToken, null))
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    fun addUser(uid: String, name: String, isDeveloper: Boolean? = null): UserModel {
        val user = UserModel(name, "$name@example.com", "", uid, null, "bio of $name", isDeveloper)
        FirebaseUtil.allUserCollectionReference().document(uid).set(user)
        return user
    }

    /** A signed-in user with a user document. */
    fun signInWithProfile(name: String): UserModel {
        val uid = signIn("$name@example.com", name)
        return addUser(uid, name)
    }

    fun addPost(id: String, authorId: String, body: String?, minutesAgo: Long = 0, likedBy: List<String> = emptyList()): PostModel {
        val post = PostModel(id, authorId, Timestamp(Date(System.currentTimeMillis() - minutesAgo * 60_000)), body,
            null, likedBy.toMutableList(), likedBy.size.toString(), "0")
        FirebaseUtil.allPostCollectionReference().document(id).set(post)
        return post
    }
}
