package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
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
}
