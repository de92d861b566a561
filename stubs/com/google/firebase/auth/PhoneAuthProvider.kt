// Stand-in for Firebase Auth's phone provider (not served; sign-in service, SMS): a number in
// international form (+, then 8 to 15 digits) gets onCodeSent with a fresh six-digit code, which
// stands for the SMS and is written to the log: tag "PhoneAuthProvider", message
// "SMS to <number>: <code>" (the code is the message's last 6 characters). Any other number gets
// onVerificationFailed. Callbacks are posted to the main looper. A credential signs in only with
// the code sent for its verification id, as the uid derived from the number.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.FirebaseException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class PhoneAuthProvider private constructor() {

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
    }

    class ForceResendingToken internal constructor()

    companion object {
        /** verification id -> (phone number, code sent) */
        internal val sentCodes = ConcurrentHashMap<String, Pair<String, String>>()

        fun verifyPhoneNumber(options: PhoneAuthOptions) {
            val main = Handler(Looper.getMainLooper())
            val phone = options.phoneNumber
            if (!Regex("\\+[1-9][0-9]{7,14}").matches(phone)) {
                main.post { options.callbacks.onVerificationFailed(FirebaseException("Invalid phone number: $phone")) }
                return
            }
            val verificationId = UUID.randomUUID().toString()
            val code = "%06d".format(Random.nextInt(1_000_000))
            sentCodes[verificationId] = phone to code
            Log.i("PhoneAuthProvider", "SMS to $phone: $code")
            main.post { options.callbacks.onCodeSent(verificationId, ForceResendingToken()) }
        }

        fun getCredential(verificationId: String, code: String): PhoneAuthCredential =
            PhoneAuthCredential(verificationId, code)
    }
}

class PhoneAuthCredential internal constructor(
    private val verificationId: String,
    private val code: String,
) : AuthCredential() {
    override fun signIn(): FirebaseUser {
        val (phone, sent) = PhoneAuthProvider.sentCodes[verificationId]
            ?: throw FirebaseException("Unknown verification id")
        if (code != sent) throw FirebaseException("The verification code is invalid")
        PhoneAuthProvider.sentCodes.remove(verificationId)
        return FirebaseUser(FirebaseAuth.uidOf("phone:$phone"), null, null, null, phone)
    }
}

/** Timeout, activity and resend token are accepted and not needed here. */
class PhoneAuthOptions private constructor(
    internal val phoneNumber: String,
    internal val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks,
) {
    class Builder internal constructor() {
        private var phoneNumber: String? = null
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null

        fun setPhoneNumber(phoneNumber: String) = apply { this.phoneNumber = phoneNumber }
        fun setTimeout(timeout: Long, unit: TimeUnit) = this
        fun setActivity(activity: Activity) = this
        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) = apply { this.callbacks = callbacks }
        fun setForceResendingToken(token: PhoneAuthProvider.ForceResendingToken) = this
        fun build() = PhoneAuthOptions(phoneNumber!!, callbacks!!)
    }

    companion object {
        fun newBuilder(auth: FirebaseAuth) = Builder()
    }
}
