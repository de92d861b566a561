/*
 * Holds the endpoint, content type and authorization header value for FCM requests.
 */
package com.example.bottom_nav.util.notifications

object Constants {
    /**
     * Can be overridden through the "fcm.api" system property.
     */
    val FCM_API: String = System.getProperty("fcm.api", "https://fcm.googleapis.com/fcm/send");
    const val contentType = "application/json";
    const val serverKey = "key=YOUR_FCM_SERVER_KEY";

}
