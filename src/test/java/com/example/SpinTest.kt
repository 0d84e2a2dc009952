package com.example

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE graphics mode makes Robolectric draw real pixels, which the screenshot colour check
 * needs.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SpinTest {
    @get:Rule(order = 0)
    val freshDatabase = FreshDatabase()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Same order as texts and the payouts below; toArgb gives the ints getPixel returns.
     */
    private val sliceColors = listOf(0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFDD835, 0xFF8E24AA, 0xFFF4511E)
        .map { Color(it).toArgb() }
    private val texts = listOf(
        "Better Luck Next Time", "You Won 1 Coin", "You Won 5 Coins",
        "You Won 10 Coins", "You Won Extra Life", "You Got A Free Retry",
    )

    private fun shown() = texts.filter { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun spinPaysTheSliceUnderTheMarker() {
        rule.waitForDailyCheck(rule.viewModel)
        rule.onNodeWithText("Lucky Spin").performScrollTo().performClick()
        // A new day starts with five spins.
        rule.waitForText("Spins Left: 5")
        rule.onNodeWithText("SPIN NOW").performClick()
        // Waits until the wheel stops and a result text appears.
        rule.waitUntil(30_000) { shown().isNotEmpty() }
        rule.waitForIdle()
        val bitmap = screenshot(rule.activity)
        val x = bitmap.width / 2
        // The first slice colour below the star marker, down the wheel's centre column
        val slice = (0 until bitmap.height).firstNotNullOf { y -> sliceColors.indexOf(bitmap.getPixel(x, y)).takeIf { it >= 0 } }
        assertEquals(listOf(texts[slice]), shown())
        // Slice indexes: 1 to 3 pay coins, 4 an extra life, and 5 a retry that gives back the
        // spin, so five remain.
        val coins = listOf(0, 1, 5, 10, 0, 0)[slice]
        val lives = if (slice == 4) 1 else 0
        val spins = if (slice == 5) 5 else 4
        rule.waitForStats { it.coins == coins && it.extraLives == lives && it.spinsLeft == spins }
    }

    @Test
    fun withNoSpinsLeftTheAdGrantsOneMore() {
        rule.waitForDailyCheck(rule.viewModel)
        runBlocking { database().userStatsDao().insertUserStats(storedStats()!!.copy(spinsLeft = 0)) }
        rule.onNodeWithText("Lucky Spin").performScrollTo().performClick()
        rule.waitForText("WATCH AD FOR EXTRA SPIN")
        rule.onNodeWithText("WATCH AD FOR EXTRA SPIN").performClick()
        rule.waitForStats { it.spinsLeft == 1 }
        rule.waitForText("SPIN NOW")
        rule.onNodeWithText("Earned 1 Extra Spin!").assertExists()
    }

    @Test
    fun leavingWhileTheWheelTurnsStillPaysTheSlice() {
        rule.waitForDailyCheck(rule.viewModel)
        // Ten spins, one for each try of the loop.
        runBlocking { database().userStatsDao().insertUserStats(storedStats()!!.copy(spinsLeft = 10)) }
        // "0 Coins" changes no stats, so spin until the wheel stops on another slice
        val paid = (1..10).any {
            rule.onNodeWithText("Lucky Spin").performScrollTo().performClick()
            // What storage should hold right after SPIN NOW and before any payout.
            val charged = storedStats()!!.let { it.copy(spinsLeft = it.spinsLeft - 1) }
            // The label still shows the count before this spin.
            rule.waitForText("Spins Left: ${charged.spinsLeft + 1}")
            // Freezes the test clock so the wheel cannot stop before the screen is left.
            rule.mainClock.autoAdvance = false
            rule.onNodeWithText("SPIN NOW").performClick()
            // The spin is charged at once, before the wheel stops.
            rule.waitForStats { it == charged }
            rule.onNodeWithContentDescription("Go Back").performClick()
            rule.mainClock.advanceTimeBy(1_000) // the screen is gone, the wheel still turns
            rule.onNodeWithText("Lucky Spin").assertExists()
            rule.mainClock.autoAdvance = true
            // A timeout means the wheel gave nothing, so the loop tries again.
            runCatching { rule.waitForStats { it != charged } }.isSuccess
        }
        assertTrue(paid)
    }
}
