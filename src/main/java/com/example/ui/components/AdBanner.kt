/*
 * Shows a full-width banner ad that loads a primary ad unit and falls back to a second unit when
 * loading fails. The unit ID is Compose state: the failure listener writes it, the key block
 * rebuilds the AdView for each value, and the effect restores the primary unit one minute after
 * the fallback appears. As a result, a failing primary unit is retried every minute.
 */
package com.example.ui.components

import android.util.Log
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.delay

@Composable
fun AdBanner(modifier: Modifier = Modifier) {
    var adUnitId by remember { mutableStateOf("ca-app-pub-0000000000000000/0000000000") }

    // Keyed on the unit ID, so any change of unit, or leaving composition, cancels a pending wait.
    LaunchedEffect(adUnitId) {
        if (adUnitId == "ca-app-pub-3940256099942544/6300978111") {
            delay(60000) // Try the real ad again after 1 minute
            Log.d("AdMob", "Retrying Real Banner Ad")
            adUnitId = "ca-app-pub-0000000000000000/0000000000"
        }
    }

    // Recreate the AdView whenever the ad unit changes; the old one is destroyed
    key(adUnitId) {
        AndroidView(
            factory = { context ->
                AdView(context).apply {
                    setAdSize(AdSize.BANNER)
                    // The local state variable shadows the AdView property here, so this. is
                    // needed to set the view's own field.
                    this.adUnitId = adUnitId
                    adListener = object : AdListener() {
                        override fun onAdLoaded() {
                            if (adUnitId == "ca-app-pub-0000000000000000/0000000000") {
                                Log.d("AdMob", "Real Banner Ad Loaded")
                            } else {
                                Log.d("AdMob", "Test Banner Ad Loaded")
                            }
                        }

                        override fun onAdFailedToLoad(error: LoadAdError) {
                            Log.d("AdMob", "Banner Ad Failed: ${error.message}")
                            // Only a failure of the primary unit switches units; if the fallback
                            // fails, the view stays until the minute-long retry.
                            if (adUnitId == "ca-app-pub-0000000000000000/0000000000") {
                                adUnitId = "ca-app-pub-3940256099942544/6300978111"
                            }
                        }
                    }
                    loadAd(AdRequest.Builder().build())
                }
            },
            modifier = modifier.fillMaxWidth(),
            onRelease = { it.destroy() }
        )
    }
}
