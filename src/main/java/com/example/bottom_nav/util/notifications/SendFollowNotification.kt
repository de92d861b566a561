/*
 * Sends a "has just started following you" push message to another user. startNotification first
 * fetches the current user's profile asynchronously, and only once it arrives does createMessage
 * build the JSON payload and hand it to sendNotification, which posts it through a Volley queue.
 * The context field must be assigned before any message is built, since both the string lookup and
 * the lazily created queue read it.
 */
package com.example.bottom_nav.util.notifications

import android.content.Context
import android.util.Log
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.example.bottom_nav.R
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.FirebaseUtil
import org.json.JSONException
import org.json.JSONObject

object SendFollowNotification {

    lateinit var context: Context
    /**
     * Built on first send from whatever context is set at that moment, then reused for every later
     * request.
     */
    private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(context) }

    fun startNotification(otherUser: UserModel) {
        getCurrentName(FirebaseUtil.getCurrentUserId().toString()) { currentUser ->
            createMessage(otherUser, currentUser)
        }
    }

    fun createMessage(model: UserModel, currentUserModel: UserModel) {
        // Addressing uses a topic named after the recipient's userId, so userId "abc" becomes
        // "/topics/abc".
        val to = "/topics/" + model.userId
        val notification = JSONObject()
        val notifcationBody = JSONObject()

        try {
            notifcationBody.put("title", null)
            notifcationBody.put("message", context.getString(R.string.has_just_started_following_you, currentUserModel.displayName))
            // The follower's id travels in the data payload alongside the display text.
            notifcationBody.put("profileUserId", currentUserModel.userId)
            notification.put("to", to)
            notification.put("data", notifcationBody)
            sendNotification(notification)
        } catch (e: JSONException) {
            Log.e("TAG", "Notification Exception: " + e.message)
        }
    }

    /**
     * The callback runs only when the fetch succeeds; a failed task ends the flow with no message
     * sent and nothing logged.
     */
    private fun getCurrentName(currentID: String, callback: (UserModel) -> Unit){
        FirebaseUtil.getPostAuthorUserDetails(currentID).get()
            .addOnCompleteListener { task ->
                if(task.isSuccessful){
                    val user = task.result.toObject(UserModel::class.java)
                    callback(user!!)
                }
            }
    }

    private fun sendNotification(notification: JSONObject) {
        Log.e("TAG", "sendNotification")

        val jsonObjectRequest: JsonObjectRequest =

            object : JsonObjectRequest(
                Constants.FCM_API,
                notification,
                Response.Listener<JSONObject> { response ->
                    Log.e("TAG", "onResponse: $response")
                },
                Response.ErrorListener { error ->
                    Log.e("TAG", "onErrorResponse: " + error.message)

                }) {
                // Every request carries the Authorization and Content-Type values from Constants.
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["Authorization"] = Constants.serverKey
                    params["Content-Type"] = Constants.contentType
                    return params
                }
            }
        requestQueue.add(jsonObjectRequest)
    }
}
