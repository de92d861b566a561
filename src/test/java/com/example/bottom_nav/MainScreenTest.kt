/*
 * Checks the main screen's bottom bar, its search button and the logout flow in settings. Opening
 * MainActivity is expected to subscribe the signed-in user's id as a messaging topic. Each page
 * tap is followed by idle so the pager has moved before its current item is read. Logout goes
 * through a confirm dialog: cancelling keeps the session, and confirming signs out, drops the
 * topic, opens LoginActivity and finishes settings.
 */
package com.example.bottom_nav

import android.content.DialogInterface
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.example.bottom_nav.TestSupport.idle
import com.example.bottom_nav.login.LoginActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The main screen and logout. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule
    val fresh = TestSupport.Fresh()

    @Test
    fun bottomBarSwitchesPagesAndSearchOpens() {
        val me = TestSupport.signInWithProfile("ann")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the topic subscription started during setup finish before the topics set is read.
        idle()
        assert(me.userId in FirebaseMessaging.getInstance().topics)

        val pager = main.findViewById<ViewPager2>(R.id.view_pager)
        val bar = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Each pair is a menu item and the page it selects: chat 1, profile 2, home 0. Home comes
        // last so the loop also checks returning to the first page after leaving it.
        for ((item, page) in listOf(R.id.chat to 1, R.id.profile to 2, R.id.home to 0)) {
            main.findViewById<View>(item).performClick()
            idle()
            assertEquals(page, pager.currentItem)
            // The bar's checked item has to follow the selected page.
            assert(bar.menu.findItem(item).isChecked)
        }

        main.findViewById<View>(R.id.search_button).performClick()
        assertEquals(SearchUserActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutAsksThenSignsOut() {
        val me = TestSupport.signInWithProfile("ann")
        // Subscribed up front so the logout can be seen removing the topic.
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/${me.userId}")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

        settings.findViewById<View>(R.id.logout_option).performClick()
        // The negative button cancels: the user stays signed in and nothing is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        assertNull(shadowOf(settings).nextStartedActivity)

        settings.findViewById<View>(R.id.logout_option).performClick()
        // The positive button confirms the logout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assert(me.userId !in FirebaseMessaging.getInstance().topics)
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // Settings finishes, so going back does not return to it.
        assert(settings.isFinishing)
    }
}
