package com.example

import android.app.Activity
import android.os.Looper
import com.example.ads.AdHelper
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import java.lang.ref.WeakReference
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AdHelperTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun rewardedAdFallsBackFromThePlaceholderIdAndGrantsTheReward() {
        AdHelper.init(activity)
        shadowOf(Looper.getMainLooper()).idle()
        var rewarded = false
        var dismissed = false
        AdHelper.showRewarded(activity, { rewarded = true }, { dismissed = true })
        assertTrue(rewarded && dismissed)
    }

    @Test
    fun interstitialWithNoAdReadyProceedsAtOnce() {
        AdHelper.showInterstitial(activity) {} // uses up any ad that is ready; the next load has not answered
        var proceeded = false
        AdHelper.showInterstitial(activity) { proceeded = true }
        assertTrue(proceeded)
    }

    // Starts an activity that initialises the ads, lets the placeholder ids fail (queuing their retries), destroys it
    private fun destroyedAfterInit() = Robolectric.buildActivity(Activity::class.java).setup().let {
        AdHelper.init(it.get())
        shadowOf(Looper.getMainLooper()).idle()
        WeakReference(it.pause().stop().destroy().get())
    }

    @Test
    fun retriesOfFailedLoadsDoNotHoldTheActivity() {
        val destroyed = destroyedAfterInit()
        repeat(20) {
            if (destroyed.get() != null) {
                System.gc()
                Thread.sleep(50)
            }
        }
        assertTrue(destroyed.get() == null)
    }
}
