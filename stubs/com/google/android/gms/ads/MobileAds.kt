// Stand-in for the Mobile Ads SDK (ad service, not reachable here): initialisation completes at once
// and every ad request loads an ad that shows nothing (see appopen/AppOpenAd.kt).
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, listener: (InitializationStatus) -> Unit) {
        listener(InitializationStatus())
    }
}

class InitializationStatus internal constructor()

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError internal constructor()
