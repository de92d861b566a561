// Stand-in for Firebase Messaging's service base class (needs Google Play services): a delivered
// message arrives as a start command (action com.google.firebase.MESSAGING_EVENT, the message's
// data as string extras, see FcmEndpoint) and reaches onMessageReceived on one worker thread, off
// the main thread as with Play services; the service stops itself once that start's message is done.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import java.util.concurrent.Executors

abstract class FirebaseMessagingService : Service() {
    private val worker = Executors.newSingleThreadExecutor()

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        worker.execute {
            if (extras != null) {
                onMessageReceived(RemoteMessage(extras.keySet().mapNotNull { key -> extras.getString(key)?.let { key to it } }.toMap()))
            }
            Handler(Looper.getMainLooper()).post { stopSelf(startId) }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        worker.shutdown()
        super.onDestroy()
    }
}
