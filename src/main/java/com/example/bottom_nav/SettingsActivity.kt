/*
 * Settings screen with a back button and a logout option, where logout runs only after the user
 * confirms it in a dialog. After confirmation, the current user's messaging topic is dropped and
 * the messaging token is deleted. Firebase Auth sign-out and the move to LoginActivity happen only
 * once that token deletion succeeds. The progress bar is shown when the user confirms and hidden
 * again on every failure path, each of which also shows the same retry toast.
 */
package com.example.bottom_nav

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.example.bottom_nav.login.LoginActivity
import com.example.bottom_nav.util.FirebaseUtil
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging

class SettingsActivity :AppCompatActivity(){
    private lateinit var backButton:ImageButton
    private lateinit var logoutButton:TextView
    private lateinit var logoutProgressBar: ProgressBar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // The views only exist after setContentView has inflated the layout, so these lookups must
        // come after it.
        backButton = findViewById(R.id.back_btn)
        logoutButton = findViewById(R.id.logout_option)
        logoutProgressBar = findViewById(R.id.logout_progressBar)

        // Back goes through the dispatcher rather than finish(), so any registered back callbacks
        // still run.
        backButton.setOnClickListener{
            onBackPressedDispatcher.onBackPressed()
        }
        logoutButton.setOnClickListener{
            showLogoutConfirmationDialog()
        }

    }
    private fun showLogoutConfirmationDialog() {
        val builder = AlertDialog.Builder(this@SettingsActivity, R.style.MyDialogTheme)
        // The span runs from index 0 to the full length, so the whole message is drawn black
        // whatever the dialog theme sets.
        val colorSpannable = SpannableString(getString(R.string.dialog_logout_desc))
        colorSpannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this@SettingsActivity, R.color.black)),
            0,
            colorSpannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setTitle(getString(R.string.dialog_logout_title))
        builder.setMessage(colorSpannable)

        builder.setPositiveButton(
            getString(R.string.yes),
        ) { _, _ ->
            logoutProgressBar.visibility = View.VISIBLE
            // The bar is made visible before the async work starts; on success it is never hidden
            // because the activity finishes.
            logout()
        }

        builder.setNegativeButton(getString(R.string.no)) { dialog, _ ->
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
    }
    private fun logout() {
        try {
            // The topic name is built from the current user id, and the unsubscribe Task is not
            // observed, so only the token deletion below decides whether sign-out happens.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/${FirebaseUtil.getCurrentUserId()}")
            // Sign-out is inside the completion listener, so it only runs after the token deletion
            // reports success.
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    try {
                        FirebaseAuth.getInstance().signOut()
                        val intent = Intent(this, LoginActivity::class.java)
                        startActivity(intent)
                        // Finishing removes this screen, so it is not left under LoginActivity.
                        finish()
                    }
                    catch (e: Exception) {
                        logoutProgressBar.visibility = View.GONE
                        Toast.makeText(this, getString(R.string.error_while_logging_out_try_again), Toast.LENGTH_SHORT).show()
                    }

                } else {
                    logoutProgressBar.visibility = View.GONE
                    Toast.makeText(this, getString(R.string.error_while_logging_out_try_again), Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            logoutProgressBar.visibility = View.GONE
            Toast.makeText(this, getString(R.string.error_while_logging_out_try_again), Toast.LENGTH_SHORT).show()
        }
    }

}
