package com.example

import android.graphics.Color
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemoryMatchTest {
    @get:Rule(order = 0)
    val freshDatabase = FreshDatabase()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    // The 16 cards come first in node order, the top bar's back button last
    private fun cards() = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().dropLast(1)

    // Face-down cards are drawn in the dark secondary colour, turned and matched ones in the light primaryContainer
    private fun faceUp(): List<Boolean> {
        rule.waitForIdle()
        val bitmap = screenshot(rule.activity)
        return cards().map { Color.red(bitmap.colorAt(it, 0.12f, 0.5f)) > 0xB0 }
    }

    private fun turn(card: Int) = rule.onAllNodes(hasClickAction())[card].performClick()

    @Test
    fun findingAllPairsPaysFiftyCoinsAndTheLevelReward() {
        rule.waitForDailyCheck(rule.viewModel)
        rule.onNodeWithText("Memory Match").performScrollTo().performClick()
        rule.waitForText("Find all pairs!")
        assertEquals(List(16) { false }, faceUp())
        for (pair in 0 until 8) {
            val up = faceUp()
            val first = up.indexOf(false)
            for (second in first + 1 until 16) {
                if (up[second]) continue
                turn(first)
                turn(second)
                rule.mainClock.advanceTimeBy(1600)
                if (pair == 7 || faceUp()[first]) break
            }
        }
        rule.waitForText("You Won! +50 Coins")
        rule.waitForStats { it.coins == 70 && it.dailyCoinsEarned == 70 && it.puzzleLevel == 2 }
    }
}
