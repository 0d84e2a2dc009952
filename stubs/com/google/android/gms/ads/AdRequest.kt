// Stand-in for the Google Mobile Ads SDK, written from what the app calls
// (AdHelper.kt, AdBanner.kt). It downloads nothing and shows no real ads.

package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
