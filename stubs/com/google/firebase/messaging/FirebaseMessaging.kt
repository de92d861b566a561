// Stand-in for Firebase Messaging's client (needs Google Play services): the subscribed topics and
// this device's token are kept here; FcmEndpoint hands messages for these topics to the app's
// FirebaseMessagingService. Topics are kept without a "/topics/" prefix.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class FirebaseMessaging private constructor() {

    internal val topics: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private var currentToken: String? = null

    fun subscribeToTopic(topic: String): Task<Void?> {
        topics.add(topic.removePrefix("/topics/"))
        return Tasks.forResult(null)
    }

    fun unsubscribeFromTopic(topic: String): Task<Void?> {
        topics.remove(topic.removePrefix("/topics/"))
        return Tasks.forResult(null)
    }

    val token: Task<String>
        @Synchronized get() = Tasks.forResult(currentToken ?: UUID.randomUUID().toString().also { currentToken = it })

    @Synchronized
    fun deleteToken(): Task<Void?> {
        currentToken = null
        return Tasks.forResult(null)
    }

    /** Upstream messages go to the sender's app server; there is none here. */
    fun send(message: RemoteMessage) {}

    companion object {
        private val instance = FirebaseMessaging()

        fun getInstance(): FirebaseMessaging = instance
    }
}
