/*
 * Waits two seconds, then asks AdHelper to show a loaded app open ad over the activity; cancelling
 * the coroutine during the wait skips the ad.
 */
package com.example

import com.example.ads.AdHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ShowAppOpenAdOnStart(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(2000) // Wait for 2 seconds
        AdHelper.showAppOpenAdIfAvailable(activity)
    }
}
