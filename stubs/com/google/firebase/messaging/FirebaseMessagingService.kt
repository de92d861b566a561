// Stand-in for Firebase Messaging's service base class (needs Google Play services): a delivered
// message arrives as a start command (action com.google.firebase.MESSAGING_EVENT, the message's
// data as string extras, see FcmEndpoint) and reaches onMessageReceived.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        if (extras != null) {
            onMessageReceived(RemoteMessage(extras.keySet().mapNotNull { key -> extras.getString(key)?.let { key to it } }.toMap()))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
