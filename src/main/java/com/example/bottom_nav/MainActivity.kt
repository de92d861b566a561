/*
 * Hosts the app's three main screens in a ViewPager2 driven by a bottom navigation bar, and shows
 * at most one app-open ad per activity instance. onCreate inflates the binding, initializes Mobile
 * Ads, starts an ad load, subscribes this device to an FCM topic built from the current user id,
 * and links the pager and the bar to each other. The ad state in appOpenAd and isAdDisplayed is
 * shared by the load callback and onResume, and it is the callback that performs the one show. The
 * search button opens SearchUserActivity.
 */
package com.example.bottom_nav

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.example.bottom_nav.adapter.PagerAdapter
import com.example.bottom_nav.databinding.ActivityMainBinding
import com.example.bottom_nav.util.FirebaseUtil
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainActivity : AppCompatActivity() {

    private lateinit var viewPager: ViewPager2
    private lateinit var bottomNavigationView: BottomNavigationView

    /**
     * Set only in onAdLoaded, at the same moment isAdDisplayed becomes true.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Once true, both onAdLoaded and onResume return early; nothing in this class sets it back to
     * false.
     */
    private var isAdDisplayed: Boolean = false
    private lateinit var binding: ActivityMainBinding
    /**
     * Shows the first ad that loads, once (onCreate and the first onResume both start a load). On
     * failure appOpenAd stays null, so the next onResume starts a new load.
     */
    private val appOpenAdLoadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
        override fun onAdLoaded(ad: AppOpenAd) {
            if (isAdDisplayed) return
            appOpenAd = ad
            isAdDisplayed = true
            appOpenAd!!.show(this@MainActivity)
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        }
    }

    /**
     * Each call starts a separate load that shares the one callback, so the loads from onCreate
     * and the first onResume can both be in flight. Whichever arrives second is dropped by the
     * isAdDisplayed check.
     */
    private fun loadAppOpenAd() {
        val adRequest = AdRequest.Builder().build()
        AppOpenAd.load(
            this, getString(R.string.open_id), adRequest,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenAdLoadCallback)
    }


    override fun onResume() {
        super.onResume()
        if (isAdDisplayed) return



        // Once an ad has been shown, later resumes (its dismissal included) show none. Until then
        // a load starts, and the callback shows the ad once it arrives.
        appOpenAd?.let {
            it.show(this)
        } ?: run {

            loadAppOpenAd()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)


        MobileAds.initialize(this) {}
        loadAppOpenAd()



        val currentUserId = FirebaseUtil.getCurrentUserId()
        // The topic name embeds the user id, so each user gets a topic of their own that can be
        // used to reach this device.
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/$currentUserId")

        Log.e("TAG", "onCreate: $currentUserId", )



        viewPager = findViewById(R.id.view_pager)
        bottomNavigationView = findViewById(R.id.bottomNavigationView)

        val pagerAdapter = PagerAdapter(supportFragmentManager, lifecycle)
        viewPager.adapter = pagerAdapter

        // Menu ids map to fixed page indices 0 to 2, which must match the order of PagerAdapter's
        // pages. The listener returns true even for an unmatched id, so that item is still shown
        // as selected.
        bottomNavigationView.setOnNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.home -> viewPager.setCurrentItem(0)
                R.id.chat -> viewPager.setCurrentItem(1)
                R.id.profile -> viewPager.setCurrentItem(2)
            }
            true
        }


        // With swiping turned off, the bar is the only way to change pages.
        viewPager.isUserInputEnabled = false

        // Keeps the bar in step with the pager, relying on menu order matching page order. For
        // example, page 2 checks the third menu item.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                bottomNavigationView.menu.getItem(position).isChecked = true
            }
        })

        binding.searchButton.setOnClickListener {
            startActivity(Intent(this, SearchUserActivity::class.java))
        }
    }

    private fun getFcmToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val token = task.result
                FirebaseUtil.getCurrentUserDetails().update("fcmToken", token)
            }
        }
    }
}
