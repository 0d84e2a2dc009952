package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ui.screens.getShuffledBoard
import com.example.ui.screens.isAdjacent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class PuzzleTest {
    @get:Rule(order = 0)
    val freshDatabase = FreshDatabase()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val solved = listOf(1, 2, 3, 4, 5, 6, 7, 8, 0)

    // Every board that slides to solved, mapped to the board one slide nearer to it
    private val towardSolved: Map<List<Int>, List<Int>> by lazy {
        val next = hashMapOf(solved to solved)
        val queue = ArrayDeque(listOf(solved))
        while (queue.isNotEmpty()) {
            val board = queue.removeFirst()
            val gap = board.indexOf(0)
            for (tile in board.indices.filter { isAdjacent(it, gap) }) {
                val moved = board.toMutableList().apply { this[gap] = board[tile]; this[tile] = 0 }
                if (next.putIfAbsent(moved, board) == null) queue.addLast(moved)
            }
        }
        next
    }

    private fun board(): List<Int> {
        val centres = (1..8).associateWith { rule.onNodeWithText("$it").fetchSemanticsNode().boundsInWindow.center }
        val xs = centres.values.map { it.x }.distinct().sorted()
        val ys = centres.values.map { it.y }.distinct().sorted()
        val tiles = centres.entries.associate { (tile, at) -> ys.indexOf(at.y) * 3 + xs.indexOf(at.x) to tile }
        return (0 until 9).map { tiles[it] ?: 0 }
    }

    private fun slide(tile: Int) {
        rule.onNodeWithText("$tile").performClick()
        rule.waitForIdle()
    }

    @Test
    fun everyShuffledBoardIsSolvable() {
        repeat(200) { assertTrue(getShuffledBoard(solved) in towardSolved) }
    }

    @Test
    fun tilesSlideIntoTheGapAndSolvingAdvancesTheLevel() {
        rule.waitForDailyCheck(rule.viewModel)
        rule.onNodeWithText("Puzzle").performScrollTo().performClick()
        val start = board()
        val gap = start.indexOf(0)
        slide(start[start.indices.first { it != gap && !isAdjacent(it, gap) }])
        assertEquals(start, board())
        val near = start.indices.first { isAdjacent(it, gap) }
        slide(start[near])
        assertEquals(start.toMutableList().apply { this[gap] = start[near]; this[near] = 0 }, board())

        while (board() != solved) {
            val current = board()
            slide(towardSolved.getValue(current)[current.indexOf(0)])
        }
        rule.onNodeWithText("Puzzle Solved!").assertExists()
        rule.onNodeWithText("Next Level").performClick()
        rule.waitForStats { it.puzzleLevel == 2 }
        assertEquals(20, storedStats()!!.coins)
    }

    @Test
    fun watchingTheAdPaysFiftyCoins() {
        rule.waitForDailyCheck(rule.viewModel)
        rule.onNodeWithText("Puzzle").performScrollTo().performClick()
        rule.onNodeWithText("Watch Ad: +50 Coins").performClick()
        rule.waitForStats { it.coins == 50 }
        assertEquals("+50 Coins!", ShadowToast.getTextOfLatestToast())
    }
}
