// Stand-in for Firebase Auth's Google provider (not served; sign-in service): the id token handed
// out by the Google Sign-In stand-in carries the account (Base64 of JSON: email, name, picture);
// signing in with it gives the uid derived from the e-mail.
package com.google.firebase.auth

import android.net.Uri
import android.util.Base64
import com.google.firebase.FirebaseException
import org.json.JSONObject

class GoogleAuthProvider private constructor() {

    private class GoogleCredential(private val idToken: String?) : AuthCredential() {
        override fun signIn(): FirebaseUser {
            val claims = try {
                JSONObject(String(Base64.decode(idToken, Base64.URL_SAFE)))
            } catch (e: Exception) {
                throw FirebaseException("Invalid Google id token")
            }
            val email = claims.optString("email").ifEmpty { throw FirebaseException("Google id token without an e-mail") }
            return FirebaseUser(
                FirebaseAuth.uidOf("google:$email"),
                claims.optString("name").ifEmpty { null },
                email,
                claims.optString("picture").ifEmpty { null }?.let(Uri::parse),
                null,
            )
        }
    }

    companion object {
        fun getCredential(idToken: String?, accessToken: String?): AuthCredential = GoogleCredential(idToken)
    }
}
