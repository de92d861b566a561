// Stand-in for Firebase Auth (not served; sign-in service): the signed-in user is kept in memory.
// A credential signs in as a uid derived from the account (Google: the e-mail in the id token;
// phone: the number), so the same account always gets the same uid. signOut() clears currentUser.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.UUID

class FirebaseAuth private constructor() {

    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> =
        try {
            currentUser = credential.signIn()
            Tasks.forResult(AuthResult())
        } catch (e: FirebaseException) {
            Tasks.forException(e)
        }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        fun getInstance(): FirebaseAuth = instance

        internal fun uidOf(account: String): String =
            UUID.nameUUIDFromBytes(account.toByteArray()).toString().replace("-", "")
    }
}

class FirebaseUser internal constructor(
    val uid: String,
    val displayName: String?,
    val email: String?,
    val photoUrl: Uri?,
    val phoneNumber: String?,
)

class AuthResult internal constructor()

abstract class AuthCredential {
    /** Checks the credential and returns its user, or throws FirebaseException. */
    internal abstract fun signIn(): FirebaseUser
}
