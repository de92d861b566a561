/*
 * Checks pure helpers against tables of inputs and expected outputs, one assertion per row.
 * Robolectric supplies the application context that getTimeAgo takes and that a real EditText
 * needs. The tests share only that context, so they can run in any order.
 */
package com.example.bottom_nav

import android.content.Intent
import android.widget.EditText
import com.example.bottom_nav.model.UserModel
import com.example.bottom_nav.tools.LetterInputFilter
import com.example.bottom_nav.util.AndroidUtil
import com.example.bottom_nav.util.FirebaseUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the jobs rest on: time ago, number format, the name filter, chatroom ids, users in intents. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun timeAgoBranches() {
        // Units in milliseconds: s is 1,000, m is 60,000, h is 3,600,000 and d is 86,400,000.
        val s = 1000L
        val m = 60 * s
        val h = 60 * m
        val d = 24 * h
        // Rows sit at bucket edges. For example, h - s (3,599,000 ms) still reads "59 minutes ago"
        // but h reads "an hour ago". 30 days count as a month, and months keep counting past a
        // year: 400 days gives 13 months.
        val cases = listOf(
            m - s to "a few moments ago", m to "a minute ago", 2 * m to "2 minutes ago",
            h - s to "59 minutes ago", h to "an hour ago", 2 * h to "2 hours ago", d - s to "23 hours ago",
            d to "a day ago", 2 * d to "2 days ago", 30 * d - s to "29 days ago",
            30 * d to "a month ago", 60 * d to "2 months ago", 400 * d to "13 months ago",
        )
        // The age is measured back from the current time, so a little time can pass before
        // getTimeAgo reads its own clock.
        for ((ago, text) in cases) assertEquals(text, AndroidUtil.getTimeAgo(System.currentTimeMillis() - ago, app))
    }

    @Test
    fun formatNumber() {
        // Below 1,000, and for negatives, the number is printed as is. Thousands get one decimal
        // and "k" (1500 gives 1.5k), 999_999 gives "1000.0k" rather than "1.0M", and a billion
        // comes back unformatted.
        val cases = mapOf(0 to "0", 999 to "999", -1500 to "-1500", 1000 to "1.0k", 1500 to "1.5k",
            999_999 to "1000.0k", 1_000_000 to "1.0M", 2_300_000 to "2.3M", 1_000_000_000 to "1000000000")
        for ((n, text) in cases) assertEquals(text, AndroidUtil.formatNumber(n))
    }

    @Test
    fun nameFilterLetsLettersDigitsSpacesUpTo20() {
        val field = EditText(app).apply { filters = arrayOf(LetterInputFilter()) }
        field.setText("Ann Lee 2")
        // "!" and the accented letter are both dropped, while ASCII letters, the digit and spaces
        // stay.
        field.append("!")
        field.append("é")
        assertEquals("Ann Lee 2", field.text.toString())
        // "Ann Lee 2" is 9 characters, so 11 more reach the limit of 20 exactly.
        field.append("x".repeat(11))
        assertEquals(20, field.length())
        field.append("y")
        assertEquals(20, field.length())
        // Input over 20 characters is refused whole rather than cut to 20.
        field.setText("a".repeat(21))
        assertEquals("", field.text.toString())
    }

    @Test
    fun chatroomIdIsTheSameForBothOrders() {
        // The id must not depend on argument order, so both users open the same chatroom.
        assertEquals(FirebaseUtil.getChatroomId("alice", "bob"), FirebaseUtil.getChatroomId("bob", "alice"))
    }

    @Test
    fun userTravelsInAnIntent() {
        val user = UserModel("ann", "ann@example.com", "file:///p.png", "u1", "tok", "hi", true)
        val back = AndroidUtil.getUserModelFromIntent(Intent().also { AndroidUtil.passUserModelAsIntent(it, user) })
        // isDeveloper does not travel in the intent, so it comes back null.
        assertEquals(user.copy(isDeveloper = null), back)
        // An intent without the extras yields the string "null" as userId, not a Kotlin null.
        assertEquals("null", AndroidUtil.getUserModelFromIntent(Intent()).userId)
    }
}
