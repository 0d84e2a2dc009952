/*
 * Seeds the stats table, launches MainActivity, and checks three things: the daily reset, the
 * 200-coin daily cap, and that stats come back after a relaunch. The database rule has order 0, so
 * it runs outside the launch and before it.
 */
package com.example

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.UserStats
import com.example.viewmodel.MainViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StatsTest {
    @get:Rule(order = 0)
    val freshDatabase = FreshDatabase()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    /**
     * Formats with the default locale and time zone, giving the yyyy-MM-dd form that is compared
     * against lastResetDate.
     */
    private fun day(millis: Long) = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(millis))
    private val today = day(System.currentTimeMillis())

    private fun start(stored: UserStats? = null): ActivityScenario<MainActivity> {
        stored?.let { runBlocking { database().userStatsDao().insertUserStats(it) } }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    private fun ActivityScenario<MainActivity>.viewModel(): MainViewModel {
        var viewModel: MainViewModel? = null
        // onActivity runs the block on the main thread and returns after it, so the variable is
        // set before the !!.
        onActivity { viewModel = ViewModelProvider(it)[MainViewModel::class.java] }
        return viewModel!!
    }

    @Test
    fun aNewDayResetsTheDailyCountersAndTodayKeepsThem() {
        val yesterday = day(System.currentTimeMillis() - 86_400_000L)
        // use closes the scenario, so the row is read only after the activity is gone.
        start(UserStats(coins = 300, spinsLeft = 0, scratchesLeft = 1, dailyCoinsEarned = 200, lastResetDate = yesterday)).use {
            rule.waitForStats { it.lastResetDate == today }
        }
        // Only coins and the date survive; spins, scratches and today's earned coins go back to
        // UserStats' defaults.
        assertEquals(UserStats(coins = 300, lastResetDate = today), storedStats())

        closeDatabase()
        val todays = UserStats(coins = 300, spinsLeft = 1, scratchesLeft = 0, dailyCoinsEarned = 150, lastResetDate = today)
        start(todays)
        // A row already dated today is shown and kept unchanged.
        rule.waitForText("Spins Left: 1")
        assertEquals(todays, storedStats())
    }

    @Test
    fun coinsStopAtTheDailyCapOfTwoHundred() {
        val viewModel = start().viewModel()
        rule.waitForDailyCheck(viewModel)
        var limits = 0
        // Worked case: 150 is credited, then 50 of the 100 fills the cap at 200 without a limit
        // call; the next 10 finds nothing left and calls it once.
        viewModel.addCoins(150) { limits++ }
        viewModel.addCoins(100) { limits++ }
        assertEquals(0, limits)
        viewModel.addCoins(10) { limits++ }
        assertEquals(1, limits)
        rule.waitForStats { it.coins == 200 }
        assertEquals(200, storedStats()!!.dailyCoinsEarned)
    }

    @Test
    fun statsSurviveClosingAndReopeningTheApp() {
        start().use {
            val viewModel = it.viewModel()
            rule.waitForDailyCheck(viewModel)
            viewModel.useSpin(onSuccess = {}, onFail = {})
            // A fresh start has 5 spins, so one spin leaves 4.
            rule.waitForStats { stats -> stats.spinsLeft == 4 }
        }
        closeDatabase()
        start()
        rule.waitForText("Spins Left: 4")
    }
}
