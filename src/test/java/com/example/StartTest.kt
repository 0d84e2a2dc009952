/*
 * Checks MainActivity's home screen and when the app-open ad appears. The compose main clock is
 * advanced by hand so the ad's delay can be stepped through.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ads.AdHelper
import com.google.android.gms.ads.appopen.AppOpenAd
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    /**
     * Order 0 makes this rule wrap the activity rule, so it takes effect before MainActivity
     * launches.
     */
    @get:Rule(order = 0)
    val freshDatabase = FreshDatabase()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun homeScreenShowsCoinsAndTheSevenEntries() {
        rule.waitForStats { it.spinsLeft == 5 }
        rule.onNodeWithText("Coins: 0").assertExists()
        for (entry in listOf("Puzzle", "Memory Match", "Ball Sort", "Bubble Shooter", "Lucky Spin", "Scratch & Win", "Leaderboard")) {
            rule.onNodeWithText(entry).assertExists()
        }
    }

    @Test
    fun appOpenAdShowsTwoSecondsAfterStartAndANewOneLoads() {
        // Reads AdHelper's private appOpenAd by reflection; get(null) works only because the field
        // is static.
        val field = AdHelper::class.java.getDeclaredField("appOpenAd").apply { isAccessible = true }
        rule.waitForIdle()
        val loaded = field.get(null) as AppOpenAd // the one that AdHelper.init loaded
        rule.mainClock.advanceTimeBy(1800)
        assertNull(loaded.fullScreenContentCallback)
        // Steps of 1800 and 400 ms bracket the two-second mark: the callback is assigned when the
        // ad is shown, so it is still null at 1.8 s and set by 2.2 s.
        rule.mainClock.advanceTimeBy(400)
        assertNotNull(loaded.fullScreenContentCallback)
        // The identity check means only a different, newly loaded ad ends the wait.
        rule.waitFor { field.get(null).let { it != null && it !== loaded } }
    }
}
