package com.example

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ScratchTest {
    /**
     * Order 0 wraps the activity rule, so the database is reset before MainActivity starts.
     */
    @get:Rule(order = 0)
    val freshDatabase = FreshDatabase()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun openScratch() {
        rule.waitForDailyCheck(rule.viewModel)
        rule.onNodeWithText("Scratch & Win").performScrollTo().performClick()
    }

    @Test
    fun playSpendsAScratchAndThreeEqualAmountsPayThem() {
        openScratch()
        rule.onNodeWithText("PLAY NOW").performClick()
        // One play spends one of the day's three scratches.
        rule.waitForStats { it.scratchesLeft == 2 }
        rule.waitForText("?")
        // A new card shows nine hidden cells.
        assertEquals(9, rule.onAllNodesWithText("?").fetchSemanticsNodes().size)

        var shown = emptyList<String>()
        while (rule.onAllNodesWithText("You matched three", substring = true).fetchSemanticsNodes().isEmpty()) {
            // Read before each click, so after the loop it lacks the cell that completed the
            // match; hence two, not three, below.
            shown = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes()
                .flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text }
            rule.onAllNodesWithText("?")[0].performClick() // fails once no cell is hidden
            rule.waitForIdle()
        }
        val won = rule.onNodeWithText("You matched three", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text.substringAfter("Won ").substringBefore(" coins").toInt()
        assertEquals(2, shown.count { it == "$won" })
        // The fresh database starts at zero coins, so the balance equals the prize.
        rule.waitForStats { it.coins == won }
    }

    @Test
    fun withNoScratchesLeftTheAdGrantsOneMore() {
        rule.waitForDailyCheck(rule.viewModel)
        // Wait for the daily check first, or its reset could overwrite the zero written here.
        runBlocking { database().userStatsDao().insertUserStats(storedStats()!!.copy(scratchesLeft = 0)) }
        openScratch()
        rule.onNodeWithText("OUT OF SCRATCHES").performClick()
        rule.onNodeWithText("No scratches left!").assertExists()
        rule.onNodeWithText("+ 1 SCRATCH (AD)").performClick()
        rule.waitForStats { it.scratchesLeft == 1 }
        rule.onNodeWithText("Earned 1 Extra Scratch!").assertExists()
    }
}
