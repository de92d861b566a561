// Stand-in for Google Sign-In (needs Google Play services): the account chooser is the host's
// part. signInIntent is an Intent with action "com.google.android.gms.auth.GOOGLE_SIGN_IN" (no
// activity answers it here); the picked account comes back in the result intent as string extras
// "email" (required), "displayName" and "photoUrl". getSignedInAccountFromIntent issues an id token
// carrying that account (Base64 of JSON: email, name, picture), which the Firebase Auth stand-in
// reads; a result without "email" gives a failed task (ApiException, status CANCELED).
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.util.Base64
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

object GoogleSignIn {
    internal const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"

    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient()

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra("email") ?: return Tasks.forException(ApiException(Status.RESULT_CANCELED))
        val claims = JSONObject()
            .put("email", email)
            .put("name", data.getStringExtra("displayName"))
            .put("picture", data.getStringExtra("photoUrl"))
        val idToken = Base64.encodeToString(claims.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        return Tasks.forResult(GoogleSignInAccount(idToken))
    }
}

class GoogleSignInClient internal constructor() {
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)

    fun signOut(): Task<Void?> = Tasks.forResult(null)
}

class GoogleSignInAccount internal constructor(val idToken: String?)

/** The requested id token and e-mail are always part of the stand-in's account. */
class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        fun requestIdToken(serverClientId: String) = this
        fun requestEmail() = this
        fun build() = GoogleSignInOptions()
    }

    companion object {
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}
