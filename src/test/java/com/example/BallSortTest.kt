package com.example

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.ui.screens.canMoveBall
import com.example.ui.screens.dealBallSortTubes
import com.example.ui.screens.isBallSortSolved
import com.example.ui.screens.moveBall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BallSortTest {
    @get:Rule(order = 0)
    val freshDatabase = FreshDatabase()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val r = Color(0xFFE53935)
    private val b = Color(0xFF1E88E5)
    private val g = Color(0xFF43A047)
    private val y = Color(0xFFFDD835)
    private val palette = listOf(r, b, g, y)

    @Test
    fun ballsMoveOnlyOntoAnEmptyTubeOrTheSameColour() {
        val board = listOf(listOf(r, b), listOf(g, b), listOf(), listOf(y, y, y, r))
        assertEquals(listOf(listOf(r), listOf(g, b, b), listOf(), listOf(y, y, y, r)), moveBall(board, 0, 1))
        assertEquals(listOf(listOf(r, b), listOf(g), listOf(b), listOf(y, y, y, r)), moveBall(board, 1, 2))
        for ((from, to) in listOf(3 to 0, 0 to 3, 2 to 1, 1 to 1)) {
            assertFalse("$from -> $to", canMoveBall(board, from, to))
            assertEquals(board, moveBall(board, from, to))
        }
    }

    @Test
    fun solvedMeansEmptyOrFullOfOneColourAndDealsAreNot() {
        assertTrue(isBallSortSolved(listOf(listOf(r, r, r, r), listOf(), listOf(b, b, b, b))))
        assertFalse(isBallSortSolved(listOf(listOf(r, r, r, b), listOf(), listOf(b, b, b, r))))
        assertFalse(isBallSortSolved(listOf(listOf(r, r, r), listOf(r))))
        repeat(20) {
            val deal = dealBallSortTubes(palette)
            assertEquals(6, deal.size)
            assertEquals(palette.associateWith { 4 }, deal.flatten().groupingBy { it }.eachCount())
            assertTrue(deal.all { it.size <= 4 })
            assertFalse(isBallSortSolved(deal))
        }
    }

    @Test
    fun solvingABoardAndPressingNextLevelAdvancesTheStoredLevel() {
        rule.waitForStats { it.puzzleLevel == 1 }
        var solution: List<Pair<Int, Int>>? = null
        for (attempt in 1..5) {
            rule.onNodeWithText("Ball Sort").performScrollTo().performClick()
            rule.waitForText("Level 1")
            solution = solve(readBoard())
            if (solution != null) break
            rule.onNodeWithContentDescription("Back").performClick()
            rule.waitForText("Arcade")
        }
        assertNotNull(solution)
        for ((from, to) in solution!!) {
            rule.onAllNodes(hasClickAction())[from].performClick()
            rule.onAllNodes(hasClickAction())[to].performClick()
        }
        rule.waitForText("Puzzle Solved!")
        rule.onNodeWithText("Next Level").performClick()
        rule.waitForStats { it.puzzleLevel == 2 }
    }

    // The tubes come first in tree order, the top bar's back button after them
    private fun tubeNodes() = rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().take(6)

    private fun readBoard(): List<List<Color>> {
        rule.waitForIdle()
        val shot = screenshot(rule.activity)
        val argb = palette.associateBy { it.toArgb() }
        return tubeNodes().map { node ->
            val x = node.boundsInWindow.center.x.toInt()
            val balls = mutableListOf<Color>()
            var previous: Color? = null
            for (py in node.boundsInWindow.bottom.toInt() - 1 downTo node.boundsInWindow.top.toInt()) {
                val c = argb[shot.getPixel(x, py)]
                if (c != null && c != previous) balls += c
                previous = c
            }
            balls
        }
    }

    private fun solve(start: List<List<Color>>): List<Pair<Int, Int>>? {
        val paths = mutableMapOf(start to emptyList<Pair<Int, Int>>())
        val queue = ArrayDeque(listOf(start))
        while (queue.isNotEmpty()) {
            val board = queue.removeFirst()
            if (isBallSortSolved(board)) return paths[board]
            for (from in board.indices) for (to in board.indices) {
                val next = moveBall(board, from, to)
                if (next !in paths) {
                    paths[next] = paths[board]!! + (from to to)
                    queue.addLast(next)
                }
            }
        }
        return null
    }
}
