/*
 * Turns each incoming Firebase Cloud Messaging data message into a system notification that opens
 * SplashActivity when tapped. onMessageReceived makes sure the channel exists on Android O and
 * later. It copies one routing id from the payload into the launch intent and builds the
 * notification from the title and message fields. It can also add a circular avatar fetched
 * through getAvatarFromUrl. The channel id is shared between setupChannels and the builder, so
 * both must keep the same value or notifications will target a channel that was never created.
 */
package com.example.bottom_nav.tools

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.example.bottom_nav.R
import com.example.bottom_nav.SplashActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Random

class FCMNotificationService : FirebaseMessagingService() {
    private val TAG = javaClass.simpleName
    private val ADMIN_CHANNEL_ID = "admin_channel"
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val notificatioManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // A random id per message keeps each notification separate instead of replacing the
        // previous one, though two ids can still collide by chance.
        val notificatioId = Random().nextInt(1000000000)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            setupChannels(notificatioManager)
        }
        val intent = Intent(this,SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Only the first present key is forwarded, in the order postId, chatUserId, profileUserId;
        // a payload with none of them opens the splash screen with no extra.
        if (remoteMessage.data["postId"] != null){
            intent.putExtra("postId", remoteMessage.data["postId"])
        }else if (remoteMessage.data["chatUserId"] != null){
            intent.putExtra("chatUserId", remoteMessage.data["chatUserId"])
        }else if (remoteMessage.data["profileUserId"] != null){
            intent.putExtra("profileUserId", remoteMessage.data["profileUserId"])
        }

        // A fresh random request code makes each PendingIntent distinct, since extras alone don't
        // tell intents apart and a matching earlier PendingIntent would be reused with its old
        // extras.
        val pendingIntent = PendingIntent.getActivity(this, Random().nextInt(1000000000),
        intent, PendingIntent.FLAG_IMMUTABLE)
        val notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(remoteMessage.data["title"])
            .setContentText(remoteMessage.data["message"])
            .setAutoCancel(true)
            .setSound(notificationSoundUri)
            .setContentIntent(pendingIntent)
        // getAvatarFromUrl waits on the image load; if loading throws, it returns null and the
        // notification is shown without a large icon.
        if (remoteMessage.data["profilePicUrl"]!= null){
            notificationBuilder.setLargeIcon(getAvatarFromUrl(remoteMessage.data["profilePicUrl"]!!))
        }
        
        notificatioManager.notify(notificatioId, notificationBuilder.build())
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun getAvatarFromUrl(photoUrl: String): Bitmap? {
       return try {
            val futureTarget = Glide.with(this).asBitmap().load(photoUrl).transform(CircleCrop()).submit()
            futureTarget.get()
        }catch (e: Exception){
            null
        }

    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun setupChannels(notificatioManager: NotificationManager?) {
        val adminChannelName = "Activity notification"
        val adminChannelDescription = "notifications: chats, follows, likes and comments."
        val adminChannel = NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_HIGH)
        adminChannel.description = adminChannelDescription
        adminChannel.enableLights(true)
        adminChannel.lightColor = Color.RED
        adminChannel.enableVibration(false)
        notificatioManager?.createNotificationChannel(adminChannel)
    }
}
