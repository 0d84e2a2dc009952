// Stand-in for the Google Mobile Ads SDK, written from what the app calls
// (AdHelper.kt, AdBanner.kt). It downloads nothing and shows no real ads.

package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

internal object StandIn {

    private val adUnitIdForm = Regex("ca-app-pub-\\d+/\\d+")
    private val mainHandler = Handler(Looper.getMainLooper())

    fun post(action: () -> Unit) {
        mainHandler.post { action() }
    }

    fun load(adUnitId: String, onFailed: (LoadAdError) -> Unit, onLoaded: () -> Unit) {
        val valid = adUnitIdForm.matches(adUnitId)
        post {
            if (valid) {
                onLoaded()
            } else {
                onFailed(LoadAdError("Ad unit id \"$adUnitId\" is not of the form ca-app-pub-<digits>/<digits>"))
            }
        }
    }
}
