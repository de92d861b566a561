// Stand-in for Firebase Messaging's RemoteMessage (needs Google Play services): a message's data.
package com.google.firebase.messaging

class RemoteMessage internal constructor(val data: Map<String, String>) {

    class Builder(to: String) {
        private val data = HashMap<String, String>()

        fun setMessageId(messageId: String) = this
        fun addData(key: String, value: String) = apply { data[key] = value }
        fun build() = RemoteMessage(data)
    }
}
