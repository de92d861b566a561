/*
 * Static helpers shared across screens: toasts, moving a UserModel through Intent extras, random
 * ids, relative time labels and compact counts. passUserModelAsIntent and getUserModelFromIntent
 * must use the same extra keys, so renaming a key on one side breaks the other.
 */
package com.example.bottom_nav.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.example.bottom_nav.R
import com.example.bottom_nav.model.UserModel

import java.util.Calendar
import java.util.UUID

class AndroidUtil {
    companion object {
        fun toastMessage(context: Context, message: String){
            Toast.makeText(context, message,Toast.LENGTH_SHORT).show()
        }
        /**
         * Only six fields are carried; isDeveloper, followers and followersCount are not copied
         * and come back null.
         */
        fun passUserModelAsIntent(intent: Intent, userModel: UserModel) {
            intent.putExtra("username", userModel.displayName)
            intent.putExtra("email", userModel.email)
            intent.putExtra("profilePic", userModel.photoUrl)
            intent.putExtra("userId", userModel.userId)
            intent.putExtra("fcmToken", userModel.fcmToken)
            intent.putExtra("bio", userModel.bio)
        }
        fun getUserModelFromIntent(intent: Intent): UserModel {
            val userModel = UserModel()
            // Calling toString on a null String? yields the text "null", so a missing extra
            // arrives as that string rather than as null.
            userModel.displayName = (intent.getStringExtra("username") as String?).toString()
            userModel.email = (intent.getStringExtra("email") as String?).toString()
            userModel.photoUrl = (intent.getStringExtra("profilePic") as String?).toString()
            userModel.userId = (intent.getStringExtra("userId") as String?).toString()
            userModel.fcmToken = (intent.getStringExtra("fcmToken") as String?).toString()
            userModel.bio = (intent.getStringExtra("bio") as String?).toString()
            return userModel
        }

        fun generateUniqueId(): String {
            return UUID.randomUUID().toString()
        }

        @SuppressLint("StringFormatMatches")
        fun getTimeAgo(timestamp: Long, context: Context): String {
            val currentTimeMillis = Calendar.getInstance().timeInMillis
            // A timestamp in the future gives a negative value and falls into the first branch.
            val elapsedTimeMillis = currentTimeMillis - timestamp

            val minuteMillis = 60 * 1000L
            val hourMillis = 60 * minuteMillis
            val dayMillis = 24 * hourMillis
            // Months are approximated as 30 days.
            val monthMillis = 30 * dayMillis

            // Branches are checked in order, and the counts use truncating division. For example,
            // 5,400,000 ms (90 minutes) is under two hours and gives an_hour_ago, while 10,800,000
            // ms gives hours_ago with 3.
            return when {
                elapsedTimeMillis < minuteMillis -> context.getString(R.string.a_few_moments_ago)
                elapsedTimeMillis < 2 * minuteMillis -> context.getString(R.string.a_minute_ago)
                elapsedTimeMillis < hourMillis -> context.getString(R.string.minutes_ago, elapsedTimeMillis / minuteMillis)
                elapsedTimeMillis < 2 * hourMillis -> context.getString(R.string.an_hour_ago)
                elapsedTimeMillis < dayMillis -> context.getString(R.string.hours_ago, elapsedTimeMillis / hourMillis)
                elapsedTimeMillis < 2 * dayMillis -> context.getString(R.string.a_day_ago)
                elapsedTimeMillis < monthMillis -> context.getString(R.string.days_ago, elapsedTimeMillis / dayMillis)
                elapsedTimeMillis < 2 * monthMillis -> context.getString(R.string.a_month_ago)
                else -> context.getString(R.string.months_ago, elapsedTimeMillis / monthMillis)
            }
        }
        fun formatNumber(number: Int): String {
            return when {
                // For example, 2,500 gives "2.5k" and 3,456,789 gives "3.5M". Numbers below 1000,
                // negatives and values of a billion or more are printed unchanged, and the default
                // locale chooses the decimal separator.
                number in 1000..999999 -> String.format("%.1fk", number / 1000.0)
                number in 1000000..999999999 -> String.format("%.1fM", number / 1000000.0)
                else -> number.toString()
            }
        }
    }
}
