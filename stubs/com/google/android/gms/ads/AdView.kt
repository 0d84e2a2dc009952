// Stand-in for the Google Mobile Ads SDK, written from what the app calls
// (AdHelper.kt, AdBanner.kt). It downloads nothing and shows no real ads.

package com.google.android.gms.ads

import android.content.Context
import android.view.View
import kotlin.math.roundToInt

class AdSize(val width: Int, val height: Int) {

    companion object {
        val BANNER = AdSize(320, 50)
    }
}

class AdView(context: Context) : View(context) {

    private var size: AdSize? = null
    var adUnitId: String = ""
    var adListener: AdListener? = null

    fun setAdSize(adSize: AdSize) {
        size = adSize
        requestLayout()
    }

    fun loadAd(request: AdRequest) {
        // The request is ignored in this stub, unlike the SDK, which sends it with the ad call.
        StandIn.load(
            adUnitId,
            onFailed = { error -> adListener?.onAdFailedToLoad(error) },
            onLoaded = { adListener?.onAdLoaded() },
        )
    }

    // A load still on its way answers no one once the view is destroyed
    fun destroy() {
        adListener = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val adSize = size
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val density = resources.displayMetrics.density
        setMeasuredDimension(
            View.resolveSize((adSize.width * density).roundToInt(), widthMeasureSpec),
            View.resolveSize((adSize.height * density).roundToInt(), heightMeasureSpec),
        )
    }
}
