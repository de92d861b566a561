/*
 * Sends a "has liked your post" push message to a post's author, skipping the case where users
 * like their own post. startNotification checks authorship, then fetches the current user's
 * profile asynchronously; on success createMessage builds a JSON payload and sendNotification
 * posts it through a Volley queue created on first use. The context field must be set before any
 * message is built, because both the message text and the queue depend on it.
 */
package com.example.bottom_nav.util.notifications

import android.content.Context
import android.util.Log
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.example.bottom_nav.R
import com.example.bottom_nav.model.PostModel
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.FirebaseUtil
import org.json.JSONException
import org.json.JSONObject

object SendLikeNotification {

    lateinit var context: Context
    private val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(context) }

    fun startNotification(postModel: PostModel) {
        // The id is turned into a String so it can be compared with authorId; the follow flow
        // passes the same string form.
        val currentID = FirebaseUtil.getCurrentUserId().toString()
        if(postModel.authorId != currentID){            //Check that the current user is not the same as the author of the post

            // The message is built only inside the callback, after the profile lookup completes,
            // so the liker's displayName is available.
            getCurrentName(currentID) { currentUser ->
                createMessage(postModel, currentUser)
            }
        }
    }

    /** The recipient is the post's author, taken from model.authorId. */
    fun createMessage(model: PostModel, currentUserModel: UserModel) {
        val to = "/topics/" + model.authorId
        val notification = JSONObject()
        val notifcationBody = JSONObject()

        try {
            notifcationBody.put("title", null)
            notifcationBody.put("message", context.getString(R.string.has_liked_your_post, currentUserModel.displayName))
            // The post id rides in the data payload so the receiver can tell which post was liked.
            notifcationBody.put("postId", model.postId)
            notification.put("to", to)
            notification.put("data", notifcationBody)
            sendNotification(notification)
        } catch (e: JSONException) {
            Log.e("TAG", "Notification Exception: " + e.message)
        }
    }

    /**
     * A failed lookup never calls the callback, so that like produces no notification.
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

    /**
     * Responses and errors are only logged; nothing retries or reports back to the caller.
     */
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
                }
            ) {
                // Each request gets the Authorization and Content-Type headers from Constants.
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["Authorization"] = Constants.serverKey
                    params["Content-Type"] = Constants.contentType
                    return params
                }

            }
        // Adding to the queue sends the request asynchronously; this method returns before any
        // response.
        requestQueue.add(jsonObjectRequest)
    }

}
