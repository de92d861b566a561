/*
 * Sends an FCM data message to the other chat user. It first loads the sender's own user document,
 * then builds the JSON payload and posts it with Volley. The chain runs startNotification, then
 * getCurrentName (async Firestore read), then createMessage, then sendNotification. context must
 * be set before the first send.
 */
package com.example.bottom_nav.util.notifications

import android.content.Context
import android.util.Log

import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.FirebaseUtil
import com.example.bottom_nav.util.notifications.Constants.FCM_API
import com.example.bottom_nav.util.notifications.Constants.contentType
import com.example.bottom_nav.util.notifications.Constants.serverKey
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot

import org.json.JSONException
import org.json.JSONObject

object SendChatNotification {
    /**
     * Must be assigned before the first request, because the lazy queue reads it once and keeps
     * using that queue afterwards.
     */
    lateinit var context: Context;

    private val requestQueue: RequestQueue by lazy {
        // Volley request queue initialization
        Volley.newRequestQueue(context);
    }

    fun startNotification(
        otherUser: UserModel,
        message: String
    ) {
        // Nothing is sent until the sender's document has loaded, and nothing at all is sent if
        // that read fails.
        getCurrentName(FirebaseUtil.getCurrentUserId().toString()) { currentUser ->
            createMessage(otherUser, currentUser, message)
        }
    }

    private fun createMessage(
        model: UserModel,
        currentUserModel: UserModel,
        message: String
    ) {
        // The message is addressed to a topic named after the recipient, e.g. user "abc" gives
        // "/topics/abc".
        val notificationTo = "/topics/${model.userId}";
        val notification = JSONObject();
        val notificationBody = JSONObject();

        try {
            notificationBody.put("title", currentUserModel.displayName);
            notificationBody.put("message", message);
            notificationBody.put("profilePicUrl", currentUserModel.photoUrl);
            // Carries the sender's id so the receiving side knows which chat the message came
            // from.
            notificationBody.put("chatUserId", currentUserModel.userId);

            notification.put("to", notificationTo);
            // Fields are placed under "data", so FCM delivers them as key-value pairs rather than
            // as a notification block.
            notification.put("data", notificationBody);

            sendNotification(notification)
        } catch (e: JSONException) {
            Log.e("TAG", "Notification Exception: ${e.message}")
        }
    }

    private fun getCurrentName(currentID: String, callback: (UserModel) -> Unit) {
        FirebaseUtil.getPostAuthorUserDetails(currentID).get()
            .addOnCompleteListener { task: Task<DocumentSnapshot> ->
                if (task.isSuccessful) {
                    // The !! throws if the user document does not exist or cannot be mapped to
                    // UserModel.
                    val currentUserModel = task.result.toObject(UserModel::class.java)!!
                    callback(currentUserModel)
                }
            }
    }

    private fun sendNotification(notification: JSONObject) {
        Log.e("TAG", "sendNotification");

        // Because a non-null JSON body is passed, Volley sends this request as a POST. Responses
        // and errors are only logged.
        val jsonObjectRequest = object : JsonObjectRequest(FCM_API, notification,
            { response -> Log.e("TAG", "onResponse: $response") },
            { error -> Log.e("TAG", "onErrorResponse: ${error.message}") }) {
            // Overridden so every request carries the server key and the JSON content type.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Authorization"] = serverKey
                params["Content-Type"] = contentType
                return params
            }
        }

        requestQueue.add(jsonObjectRequest)
    }
}
