/*
 * Signs a user in with Google through Firebase Auth, or sends them to a phone login screen. The
 * Google chip signs out of any cached Google account, shows the progress bar and opens the account
 * picker through the registered launcher. The launcher's callback hides the bar and, on RESULT_OK,
 * passes the picked account to manageResults. That method turns the account's ID token into a
 * Firebase credential. On success it adds a Firestore user document if none exists, opens
 * MainActivity and closes this screen. Failures appear as toasts.
 */
package com.example.bottom_nav.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.example.bottom_nav.MainActivity
import com.example.bottom_nav.R
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.FirebaseUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import com.google.android.material.chip.Chip
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider

class LoginActivity : AppCompatActivity() {

    //xml
    private lateinit var progressBar: ProgressBar
    private lateinit var googleLoginButton: Chip
    private lateinit var phoneLoginButton: Chip

    private lateinit var auth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient

    /**
     * Registered as a property initializer so the registration happens during construction, before
     * the activity is started, as the Activity Result API requires. A cancelled picker only hides
     * the progress bar and shows no message.
     */
    private val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->

            progressBar.visibility = View.GONE
            if (result.resultCode == Activity.RESULT_OK) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                manageResults(task)

            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)


        progressBar = findViewById(R.id.login_progressBar)
        googleLoginButton = findViewById(R.id.google_chip)
        phoneLoginButton = findViewById(R.id.phone_chip)

        progressBar.visibility = View.GONE

        auth = FirebaseAuth.getInstance()

        // Requesting the ID token with the web client ID is what makes account.idToken available
        // when manageResults builds the Firebase credential.
        val options = GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, options)

        googleLoginButton.setOnClickListener {
            // Signing out first clears the cached Google account, so the picker asks for an
            // account again instead of reusing the last one. The progress bar and picker wait
            // until the sign-out completes.
            googleSignInClient.signOut().addOnCompleteListener {
                progressBar.visibility = View.VISIBLE
                googleSignIn()
            }
        }
        phoneLoginButton.setOnClickListener {
            // The phone path also clears the cached Google account before it hands over to
            // PhoneLoginActivity, which is started on top of this screen.
            googleSignInClient.signOut().addOnCompleteListener {
                val intent = Intent(this, PhoneLoginActivity::class.java)
                startActivity(intent)
            }
        }
    }

    private fun googleSignIn() {
        val intent = googleSignInClient.signInIntent
        launcher.launch(intent)
    }

    /**
     * Called only after Firebase sign-in succeeds. It does nothing if no user ID is available. The
     * existence check and the write run asynchronously, so it returns before either completes.
     */
    private fun handleSignInResult() {
        // Retrieve the current logged-in user's ID
        val currentUserId = FirebaseUtil.getCurrentUserId()
        currentUserId?.let { userId ->
            // Query Firestore to check if a user with this ID already exists
            FirebaseUtil.allUserCollectionReference().document(userId).get()
                .addOnSuccessListener { documentSnapshot ->
                    if (!documentSnapshot.exists()) {
                        // User doesn't exist in Firestore, so add them
                        val userModel = UserModel(
                            auth.currentUser?.displayName,
                            auth.currentUser?.email,
                            auth.currentUser?.photoUrl?.toString(),
                            auth.currentUser?.uid.toString(),
                            null,
                            getString(R.string.default_bio)
                        )
                        // Add the new user to Firestore
                        FirebaseUtil.allUserCollectionReference().document(userId).set(userModel)
                    }
                }
        }
    }

    /**
     * Reads the Google result. On success it signs in to Firebase; otherwise it toasts the task's
     * exception.
     */
    private fun manageResults(task: Task<GoogleSignInAccount>) {
        // A failed task (no account picked, or an error) has no result to read.
        val account = if (task.isSuccessful) task.result else null
        if (account != null) {
            val idToken = account.idToken
            val credential = GoogleAuthProvider.getCredential(idToken, null)
            // Inside this listener, task refers to the Firebase sign-in result, which shadows the
            // parameter of the same name.
            auth.signInWithCredential(credential).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    handleSignInResult()
                    startActivity(Intent(this, MainActivity::class.java))
                    // The toast after finish still shows, because a toast outlives the activity
                    // that posts it.
                    finish()
                    AndroidUtil.toastMessage(this, getString(R.string.account_created))
                } else {
                    AndroidUtil.toastMessage(this, task.exception.toString())
                }
            }
        } else {
            AndroidUtil.toastMessage(this, task.exception.toString())
        }
    }
}
