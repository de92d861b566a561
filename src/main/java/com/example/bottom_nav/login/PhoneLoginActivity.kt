/*
 * Drives phone-number sign-in with Firebase Authentication in two on-screen stages, a phone entry
 * layout and a code entry layout. Submitting a number starts verification through
 * PhoneAuthProvider, and the shared callback object either signs in at once when the credential is
 * resolved automatically or, on code sent, stores the verification ID and resend token and swaps
 * the layouts. The resend and code-submit buttons read those stored values, so they depend on
 * onCodeSent having run first. Both sign-in routes end in signInWithAuthCredential, which on
 * success opens MainActivity, clears the task and creates a Firestore user record if none exists
 * yet.
 */
package com.example.bottom_nav.login

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.example.bottom_nav.MainActivity
import com.example.bottom_nav.R
import com.example.bottom_nav.databinding.ActivityPhoneLoginBinding
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.FirebaseUtil
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken
import com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks
import java.util.concurrent.TimeUnit

class PhoneLoginActivity : AppCompatActivity() {

    private val TAG = "MAIN_TAG"

    //view binding
    private lateinit var binding: ActivityPhoneLoginBinding

    // ProgressDialog
    private lateinit var progressDialog: ProgressDialog

    // FirebaseAuth
    private lateinit var firebaseAuth: FirebaseAuth

    /**
     * Assigned in onCreate before any click listener is set, so the non-null assertions in both
     * request builders rely on that order.
     */
    private var mCallBacks: OnVerificationStateChangedCallbacks? = null

    /**
     * Set only in onCodeSent and passed to resendVerificationCode so Firebase can send a fresh
     * code for the same number.
     */
    private var forceResendToken: ForceResendingToken? = null

    /**
     * Set only in onCodeSent and paired with the typed code in verifyPhoneNumberWithCode to build
     * the credential.
     */
    private var mVerificationId: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPhoneLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        //設置界面的可見性，第一個版面（電話輸入）要顯示，第二個版面（代碼驗證）不要顯示
        binding.phoneLl.visibility = View.VISIBLE
        binding.codeLl.visibility = View.GONE

        //初始化FirebaseAuth
        firebaseAuth = FirebaseAuth.getInstance()

        //初始化進度對話框
        progressDialog = ProgressDialog(this, R.style.MyDialogTheme).apply {
            setTitle(getString(R.string.please_wait))
        }
        // Keeps the dialog up while a request is in flight, so only a callback or listener below
        // dismisses it.
        progressDialog.setCanceledOnTouchOutside(false)

        //註冊回調（當我們在 OTP 屏幕觸發 OTP/驗證時調用）
        mCallBacks = object : OnVerificationStateChangedCallbacks() {
            // 在此回調中，我們將收到 OTP
            override fun onVerificationCompleted(phoneAuthCredential: PhoneAuthCredential) {
                // 如果自動檢測到，則此方法將被觸發 OTP（自動解析） |。
                signInWithAuthCredential(phoneAuthCredential)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                // 如果 OTP 傳送失敗，則此方法將被觸發
                progressDialog.dismiss()
                AndroidUtil.toastMessage(this@PhoneLoginActivity, e.message.toString())
            }

            override fun onCodeSent(verificationId: String, token: ForceResendingToken) {
                // OTP傳送成功，驗證時會觸發此方法
                //驗證ID後顯示代碼輸入UI，該ID將用於以後的驗證過程
                mVerificationId = verificationId
                // Replaced on every onCodeSent, so a resend always uses the token from the latest
                // send.
                forceResendToken = token

                progressDialog.dismiss()

                //phone_ll 設為 gone 並 code_ll 設為 visible
                binding.phoneLl.visibility = View.GONE
                binding.codeLl.visibility = View.VISIBLE

                AndroidUtil.toastMessage(this@PhoneLoginActivity, getString(R.string.verification_code_sent))

                // The trimmed phone text fills the placeholder in the string resource.
                binding.codeSentTv.text = getString(R.string.please_type_the_verification_code_we_sent_to,
                    binding.phoneEt.text.trim())
            }
        }

        //登录
        binding.phoneContinueBtn.setOnClickListener {
            val phone = binding.phoneEt.text.toString().trim()
            // Checking after trim means whitespace-only input is rejected too.
            if (TextUtils.isEmpty(phone)) {
                AndroidUtil.toastMessage(this, getString(R.string.please_enter_phone_number))
            } else {
                startPhoneNumberVerfication(phone)
            }
        }

        //重新發送代碼
        binding.resendCodeTv.setOnClickListener {
            val phone = binding.phoneEt.text.toString().trim()
            if (TextUtils.isEmpty(phone)) {
                AndroidUtil.toastMessage(this, getString(R.string.please_enter_phone_number))
            } else {
                resendVerificationCode(phone, forceResendToken)
            }
        }

        //輸入驗證碼
        binding.codeSubmitBtn.setOnClickListener {
            val code = binding.codeEt.text.toString().trim()
            if (!TextUtils.isEmpty(code)) {
                verifyPhoneNumberWithCode(mVerificationId, code)
            } else {
                AndroidUtil.toastMessage(this, getString(R.string.please_enter_verification_code))
            }
        }

    }

    private fun startPhoneNumberVerfication(phone: String) {
        progressDialog.setMessage(getString(R.string.verifying_phone_number))
        progressDialog.show()

        // Codes are requested with a 60-second timeout, and setActivity binds the verification
        // flow to this activity.
        val options = PhoneAuthOptions.newBuilder(firebaseAuth)
            .setPhoneNumber(phone) // 電話號碼
            .setTimeout(60L, TimeUnit.SECONDS)
            .setActivity(this)
            .setCallbacks(mCallBacks!!)
            .build()
        // Returns without waiting; the outcome arrives later through mCallBacks, which dismisses
        // the dialog.
        PhoneAuthProvider.verifyPhoneNumber(options)
    }

    private fun resendVerificationCode(phone: String, token: ForceResendingToken?) {
        progressDialog.setMessage(getString(R.string.resending_code))
        progressDialog.show()

        val options = PhoneAuthOptions.newBuilder(firebaseAuth)
            .setPhoneNumber(phone) // 電話號碼
            .setTimeout(60L, TimeUnit.SECONDS)
            .setActivity(this)
            .setCallbacks(mCallBacks!!)
            .setForceResendingToken(token!!)
            .build()
        // Same request as startPhoneNumberVerfication apart from the resend token, so results come
        // back through the same callbacks and layouts.
        PhoneAuthProvider.verifyPhoneNumber(options)
    }

    private fun verifyPhoneNumberWithCode(verificationId: String?, code: String){
        progressDialog.setMessage(getString(R.string.verifying_code))
        progressDialog.show()

        // 通过使用收到的代码和当前代码，准备凭证verificationId。
        val credential = PhoneAuthProvider.getCredential(verificationId!!, code)
        // Manual entry joins the same sign-in path as automatic verification in
        // onVerificationCompleted.
        signInWithAuthCredential(credential)
    }

    private fun signInWithAuthCredential(credential: PhoneAuthCredential){
        // Only changes the dialog text; dismissal happens in whichever listener fires.
        progressDialog.setMessage(getString(R.string.logging_in))
        firebaseAuth.signInWithCredential(credential)
            .addOnSuccessListener { authResult ->
                progressDialog.dismiss()
                // Starts its own asynchronous Firestore read, and the code below does not wait for
                // it before leaving this screen.
                handleSignInResult()
                startActivity(Intent(this, MainActivity::class.java))
                // Finishes this activity and those below it in the task, so Back from MainActivity
                // does not return to the login screens.
                finishAffinity()
                AndroidUtil.toastMessage(this, getString(R.string.account_created))
            }
            .addOnFailureListener { e ->
                progressDialog.dismiss()
                AndroidUtil.toastMessage(this, "${e.message}")
            }
    }

    private fun handleSignInResult() {
        // When no signed-in user id is returned, no record is read or written.
        val userId = FirebaseUtil.getCurrentUserId()
        if (userId != null) {
            val userCollection = FirebaseUtil.allUserCollectionReference()
            val userDocument = userCollection.document(userId) // 使用唯一的userId
            // The record is written only when the document is missing, so a returning user's
            // stored profile is left as it is.
            userDocument.get().addOnSuccessListener { documentSnapshot ->
                if (!documentSnapshot.exists()) {
                    // 如果不存在，则创建一个新的用户记录
                    val userModel = UserModel(
                        displayName = "user${firebaseAuth.currentUser?.phoneNumber.toString().substring(5,9)}",
                        email = firebaseAuth.currentUser?.phoneNumber,
                        photoUrl = FirebaseUtil.getBasicProfilePicture(),
                        userId = firebaseAuth.currentUser?.uid.toString(),
                        fcmToken = null,
                        bio = getString(R.string.default_bio),
                    )
                    // For a phone number such as +15551234567, substring(5,9) takes indices 5 to
                    // 8, giving the display name user1234; the phone number itself is stored in
                    // the email field.
                    userDocument.set(userModel)
                }
            }
        }
    }

}
