package com.example

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class HomeTest {
    @get:Rule(order = 0)
    val freshDatabase = FreshDatabase()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun open(entry: String) = rule.onNodeWithText(entry).performScrollTo().performClick()

    @Test
    fun dailyRewardPaysDayOnesTenCoinsOncePerDay() {
        rule.waitForDailyCheck(rule.viewModel)
        rule.onNodeWithText("Claim Daily Reward").performClick()
        rule.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Claimed 10 Coins successfully!", ShadowToast.getTextOfLatestToast())
        assertEquals(10, storedStats()!!.coins)
        rule.waitFor { rule.onAllNodes(hasText("Claim Daily Reward") and isNotEnabled()).fetchSemanticsNodes().isNotEmpty() }

        var message = ""
        rule.viewModel.claimDailyReward { _, _, text -> message = text }
        rule.waitFor { message.isNotEmpty() }
        assertEquals("Already claimed today!", message)
        assertEquals(10, storedStats()!!.coins)
    }

    @Test
    fun eachEntryOpensItsScreen() {
        val screens = mapOf(
            "Puzzle" to "Sort numbers 1 to 8", "Memory Match" to "Find all pairs!", "Ball Sort" to "Sort the balls by colour",
            "Bubble Shooter" to "Tap a column to shoot!", "Lucky Spin" to "Daily Lucky Spin",
            "Scratch & Win" to "Match 3 amounts to WIN!", "Leaderboard" to "You"
        )
        for ((entry, shown) in screens) {
            open(entry)
            rule.onNodeWithText(shown).assertExists()
            rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            rule.waitForIdle()
        }
    }

    @Test
    fun leaderboardShowsTheStoredCoinsAndLevel() {
        rule.waitForDailyCheck(rule.viewModel)
        runBlocking { database().userStatsDao().insertUserStats(storedStats()!!.copy(coins = 42, puzzleLevel = 7)) }
        rule.waitForText("Coins: 42")
        open("Leaderboard")
        rule.onNodeWithText("You").assertExists()
        rule.onNodeWithText("Coins: 42").assertExists()
        rule.onNodeWithText("Level: 7").assertExists()
    }
}
