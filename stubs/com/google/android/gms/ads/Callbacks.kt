// Stand-in for the Google Mobile Ads SDK, written from what the app calls
// (AdHelper.kt, AdBanner.kt). It downloads nothing and shows no real ads.

package com.google.android.gms.ads

import com.google.android.gms.ads.rewarded.RewardItem

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}
