// Stand-in for the Google Mobile Ads SDK, written from what the app calls
// (AdHelper.kt, AdBanner.kt). It downloads nothing and shows no real ads.

package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {

    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        StandIn.post { listener.onInitializationComplete(InitializationStatus()) }
    }
}
