/*
 * Checks notification messages in both directions. Outgoing: liking, commenting, following and
 * chatting make the app send HTTP requests that FcmEndpoint keeps in its requests list; since
 * Volley sends them from its own threads, awaitRequests polls with idles and sleeps before reading
 * them, and assertSent compares headers, topic and the whole data map. Incoming: deliver posts a
 * message to the same endpoint, runs FCMNotificationService from the service start that follows,
 * and waits for a notification whose text equals the message. The waits stop after five seconds
 * without failing, so the assertions that follow report the outcome.
 */
package com.example.bottom_nav

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.bottom_nav.TestSupport.holderAt
import com.example.bottom_nav.TestSupport.idle
import com.example.bottom_nav.TestSupport.send
import com.example.bottom_nav.tools.FCMNotificationService
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.notifications.Constants
import com.google.firebase.messaging.FcmEndpoint
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.storage.FirebaseStorage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Notifications out (to the FCM endpoint) and in (FCMNotificationService). */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    /**
     * Read on each use, so it always gives the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @get:Rule
    val fresh = TestSupport.Fresh()

    /** Idles the main looper, with pauses, until [done] (or 5 s). */
    private fun awaitUntil(done: () -> Boolean) {
        // Deadline five seconds ahead; the loop ends when done is true or time runs out, and never
        // fails by itself.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
    }

    /** Volley sends on its own threads: waits until n requests arrived (or 5 s), then a little more for extras. */
    private fun awaitRequests(n: Int): List<FcmEndpoint.Request> {
        awaitUntil { FcmEndpoint.requests.size >= n }
        // After n requests arrive, ten more rounds of idle plus 20 ms (about 200 ms) give any
        // extra request time to show up, so the callers' exact size checks can catch a surplus.
        repeat(10) { idle(); Thread.sleep(20) }
        // toList copies the list, so requests arriving later don't change what the test checks.
        return FcmEndpoint.requests.toList()
    }

    private fun assertSent(request: FcmEndpoint.Request, to: String, data: Map<String, String>) {
        assertEquals(Constants.serverKey, request.headers["Authorization"])
        assertEquals(Constants.contentType, request.headers["Content-Type"])
        // The recipient is addressed as a topic path, e.g. "/topics/bob".
        assertEquals("/topics/$to", request.body!!.getString("to"))
        val sent = request.body.getJSONObject("data")
        // The data object is turned into a map of each key to its string value and compared whole,
        // so a missing or extra key fails.
        assertEquals(data, sent.keys().asSequence().associateWith { sent.getString(it) })
    }

    private fun likeFirstPost(postId: String) {
        val screen = Robolectric.buildActivity(PostActivity::class.java, Intent().putExtra("postId", postId)).setup().get()
        idle()
        // Only the first row is liked; the screen opened for a postId shows that post there.
        screen.findViewById<RecyclerView>(R.id.posts_recycler_view).holderAt(0).itemView.findViewById<View>(R.id.like_icon).performClick()
        idle()
    }

    @Test
    fun likeNotifiesTheAuthorButNotOneself() {
        TestSupport.addUser("bob", "Bob")
        val me = TestSupport.signInWithProfile("Ann")
        TestSupport.addPost("mine", me.userId!!, "my post")
        TestSupport.addPost("p1", "bob", "bob's post")

        // Liking one's own post is expected to send nothing, so only the like on bob's post
        // produces a request.
        likeFirstPost("mine")
        likeFirstPost("p1")

        val requests = awaitRequests(1)
        assertEquals(1, requests.size)
        assertSent(requests[0], "bob", mapOf("message" to "Ann has liked your post", "postId" to "p1"))
    }

    /**
     * Idles after setup so the screen's first loads have run before it is used.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    @Test
    fun commentFollowAndChatNotifyTheOtherUser() {
        val bob = TestSupport.addUser("bob", "Bob")
        val me = TestSupport.signInWithProfile("Ann")
        TestSupport.addPost("p1", "bob", "bob's post")
        // Carries bob's user model; each screen below gets its own copy through Intent(toBob).
        val toBob = Intent().also { AndroidUtil.passUserModelAsIntent(it, bob) }

        open(CommentActivity::class.java, Intent().putExtra("postId", "p1")).send("nice")
        open(ProfileActivity::class.java, Intent(toBob)).findViewById<View>(R.id.follow_chip).performClick()
        idle()
        open(ChatActivity::class.java, Intent(toBob)).send("hi Bob")

        val requests = awaitRequests(3)
        assertEquals(3, requests.size)
        // The three requests can arrive in any order, so each is found by the one data key only it
        // carries; single fails if none or several have it.
        fun sentWith(key: String) = requests.single { it.body!!.getJSONObject("data").has(key) }
        assertSent(sentWith("postId"), "bob", mapOf("message" to "Ann has commented on your post", "postId" to "p1"))
        assertSent(sentWith("profileUserId"), "bob",
            mapOf("message" to "Ann has just started following you", "profileUserId" to me.userId!!))
        // The chat message carries Ann as the title and an empty profilePicUrl.
        assertSent(sentWith("chatUserId"), "bob",
            mapOf("title" to "Ann", "message" to "hi Bob", "profilePicUrl" to "", "chatUserId" to me.userId!!))
    }

    /** Posts a message to the endpoint as a sender's app would. */
    private fun post(body: JSONObject) {
        // Sends JSON to the FCM_API URL with the same headers the app uses and requires a 200
        // response.
        val connection = URL(Constants.FCM_API).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Authorization", Constants.serverKey)
        connection.setRequestProperty("Content-Type", Constants.contentType)
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        assertEquals(200, connection.responseCode)
        connection.disconnect()
    }

    /** Delivers a message as Play services would and waits (5 s at most) for the notification with its text. */
    private fun deliver(data: JSONObject): Notification {
        // Addressed to "/topics/ann", the topic the incoming tests subscribe to first.
        post(JSONObject().put("to", "/topics/ann").put("data", data))
        idle()
        // The post leads to a service start; its intent is taken from the application's queue and
        // the service is created and given one startCommand to handle it.
        Robolectric.buildService(FCMNotificationService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Matched by text, so each deliver in a loop finds its own notification while earlier ones
        // are still posted; two with the same text give null.
        fun shown() = shadowOf(manager).allNotifications.singleOrNull { it.extras.getCharSequence(Notification.EXTRA_TEXT) == data.getString("message") }
        awaitUntil { shown() != null }
        val notification = shown() ?: throw AssertionError("no notification")
        // The notification's channel has to be registered with the manager.
        assertNotNull(manager.getNotificationChannel(notification.channelId))
        return notification
    }

    @Test
    fun messageForThisDeviceShowsNotificationThatOpensSplash() {
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/ann")

        // Each id key should give a notification whose tap intent opens SplashActivity with the id
        // under the same key, e.g. "postId" carries "id-postId".
        for (key in listOf("postId", "chatUserId", "profileUserId")) {
            val shown = deliver(JSONObject().put("title", "Bob").put("message", "about $key").put(key, "id-$key"))
            assertEquals("Bob", shown.extras.getCharSequence(Notification.EXTRA_TITLE))
            val opens = shadowOf(shown.contentIntent).savedIntent
            assertEquals(SplashActivity::class.java.name, opens.component!!.className)
            assertEquals("id-$key", opens.getStringExtra(key))
        }
    }

    @Test
    fun chatNotificationShowsTheSendersPictureWhenItLoads() {
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/ann")
        // An 8x8 PNG stored under profile_photos/bob supplies a download URL for the sender's
        // picture.
        val photo = FirebaseStorage.getInstance().reference.child("profile_photos/bob")
        photo.putFile(TestSupport.pngUri(8, 8))
        fun chat(message: String, picture: String) =
            JSONObject().put("title", "Bob").put("chatUserId", "bob").put("message", message).put("profilePicUrl", picture)

        // A loadable picture becomes the large icon; a URL to a missing file leaves it null while
        // the notification still appears. The messages differ so the second deliver doesn't match
        // the first notification.
        assertNotNull(deliver(chat("hi", photo.downloadUrl.result.toString())).getLargeIcon())
        assertNull(deliver(chat("hi again", "file:///missing.png")).getLargeIcon())
    }
}
