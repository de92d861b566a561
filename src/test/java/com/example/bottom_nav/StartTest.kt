/*
 * Drives the app's launcher activity the way the manifest declares it, lets the splash routing
 * run, and reads which activity it started. Routing is checked for three states: signed out,
 * signed in with a post id, and signed in while user reads are refused. The Fresh rule empties the
 * stores and signs out before each test, so every test must sign in and seed data before calling
 * launch. The signed-out test also renders the login screen to a PNG, which needs the native
 * graphics mode declared on the class.
 */
package com.example.bottom_nav

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.example.bottom_nav.login.LoginActivity
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The launcher's routing. The first test is also the README's start command. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule
    val fresh = TestSupport.Fresh()

    /** Starts the manifest's launcher activity, lets its delay pass and returns what it opened. */
    private fun launch(extras: Intent.() -> Unit = {}): Activity {
        val app = RuntimeEnvironment.getApplication()
        // The launcher is taken from the package manager, so the test follows whatever the
        // manifest names. The !! fails the test if there is no launcher.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start and resume before the routing delay begins.
        val splash = Robolectric.buildActivity(launcher, intent).setup().get()
        // Only tasks due within this one second run. A longer delay would leave nothing started.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        // Runs whatever the routing itself posted to the main looper.
        TestSupport.idle()
        return splash
    }

    @Test
    fun signedOutOpensLogin() {
        // nextStartedActivity removes the intent it returns, so each intent can be read only once.
        val next = shadowOf(launch()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)

        val screen = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        val root = screen.window.decorView.rootView
        // The decor view was measured and laid out by setup(), so its width and height are
        // non-zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target", "start-screen.png")
        // The quality argument does not matter for PNG, which is lossless.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${screen.javaClass.name} (${root.width}x${root.height}) -> ${png.absolutePath}")
    }

    @Test
    fun signedInWithPostIdOpensMainThenPost() {
        // Routing reads the signed-in user, so sign-in and the user document must exist before
        // launch.
        TestSupport.signInWithProfile("ann")
        val splash = launch { putExtra("postId", "p1") }
        // nextStartedActivity hands back the newest first: the post screen over the main one
        val shadow = shadowOf(splash)
        val post = shadow.nextStartedActivity
        assertEquals(PostActivity::class.java.name, post.component!!.className)
        assertEquals("p1", post.getStringExtra("postId"))
        assertEquals(MainActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
        assert(splash.isFinishing)
    }

    @Test
    fun failedUserFetchTakesTheDefaultRoute() {
        TestSupport.signInWithProfile("ann")
        FirebaseFirestore.getInstance().denied += "users"
        for (key in listOf("profileUserId", "chatUserId")) {
            // Each key gets its own launch against the same refused store. Either extra must fall
            // back to MainActivity.
            val splash = launch { putExtra(key, "ann") }
            assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        }
    }
}
