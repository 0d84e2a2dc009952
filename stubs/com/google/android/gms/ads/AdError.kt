// Stand-in for the Google Mobile Ads SDK, written from what the app calls
// (AdHelper.kt, AdBanner.kt). It downloads nothing and shows no real ads.

package com.google.android.gms.ads

open class AdError internal constructor(val message: String)

class LoadAdError internal constructor(message: String) : AdError(message)
