package com.example

import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BubbleShooterTest {
    @get:Rule(order = 0)
    val freshDatabase = FreshDatabase()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val palette = listOf(0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFDD835, 0xFF9C27B0).map { Color(it) }
    private val cell = hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Role)

    private fun colour(argb: Int) = if (argb == lightColorScheme().surfaceVariant.toArgb()) -1
        else palette.indexOfFirst { it.toArgb() == argb }.also { assertTrue(it >= 0) }

    // Each cell is read right of its centre, clear of the glare at its top left.
    private fun board(): Pair<List<Int>, Int> {
        rule.waitForIdle()
        val shot = screenshot(rule.activity)
        val grid = rule.onAllNodes(cell).fetchSemanticsNodes().map { colour(shot.colorAt(it, 0.9f, 0.5f)) }
        val next = rule.onNodeWithText("Next").fetchSemanticsNode().boundsInWindow
        val button = rule.onNodeWithText("Pop Bottom Row", substring = true).fetchSemanticsNode().boundsInWindow
        val x = (next.center.x + maxOf(next.width, 40f) / 2 + button.left) / 2
        return grid to colour(shot.getPixel(x.toInt(), button.center.y.toInt()))
    }

    private fun landing(g: List<Int>, c: Int) = (8 downTo 0).firstOrNull { g[it * 6 + c] >= 0 }?.plus(1) ?: 0

    private fun safe(g: List<Int>, ammo: Int, c: Int) = landing(g, c).let { r ->
        r <= 8 && listOf(r - 1 to c, r to c - 1, r to c + 1).none { (y, x) -> y >= 0 && x in 0..5 && g[y * 6 + x] == ammo }
    }

    private fun open() {
        rule.onNodeWithText("Bubble Shooter").performScrollTo().performClick()
        rule.waitForText("Tap a column to shoot!")
    }

    private fun shoot(c: Int) = rule.onAllNodes(cell)[c].performClick()

    @Test
    fun shotLandsJustBelowLowestBubbleOfItsColumn() {
        open()
        var b = board()
        repeat(10) { if ((0..5).none { safe(b.first, b.second, it) }) b = shoot(0).let { board() } }
        val (g, ammo) = b
        val c = (0..5).first { safe(g, ammo, it) }
        shoot(c)
        assertEquals(g.toMutableList().also { it[landing(g, c) * 6 + c] = ammo }, board().first)
    }

    // Shoots until the game is over; returns the row of the last shot
    private fun playUntilGameOver(): Int {
        var last = 0
        var shots = 0
        while (rule.onAllNodesWithText("Game Over!").fetchSemanticsNodes().isEmpty()) {
            assertTrue(shots++ < 60)
            val (g, ammo) = board()
            assertTrue(g.drop(48).all { it < 0 })
            val free = (0..5).filter { landing(g, it) <= 8 }
            val c = free.filter { safe(g, ammo, it) }.ifEmpty { free }.maxBy { landing(g, it) }
            last = landing(g, c)
            shoot(c)
        }
        return last
    }

    @Test
    fun reachingBottomRowEndsGameAndRetryDealsNewGrid() {
        open()
        assertEquals(8, playUntilGameOver())
        rule.onNodeWithText("Retry").performClick()
        rule.waitForText("Tap a column to shoot!")
        val g = board().first
        assertTrue(g.toString(), g.take(24).all { it >= 0 } && g.drop(24).all { it < 0 })
    }

    @Test
    fun afterGameOverTheAdEmptiesTheBottomRowAndPlayGoesOn() {
        open()
        playUntilGameOver()
        assertTrue(board().first.drop(48).any { it >= 0 })
        rule.onNodeWithText("Pop Bottom Row", substring = true).performClick()
        assertTrue(board().first.drop(48).all { it < 0 })
        rule.onNodeWithText("Tap a column to shoot!").assertExists()
    }

    // "rows score won gameOver"
    private fun check(rows: List<String>, r: Int, c: Int): String {
        val code = "RBGYP"
        val grid = rows.map { row -> row.map { code.indexOf(it).let { i -> if (i < 0) Color.Transparent else palette[i] } } }
        var out = ""
        var score = 0
        var won = false
        var over = false
        val f = Function1::class.java
        val i = Int::class.java
        Class.forName("com.example.ui.screens.BubbleShooterScreenKt")
            .getDeclaredMethod("checkMatches-fnh65Uc", i, i, List::class.java, f, f, f, f, i, i, Long::class.java)
            .apply { isAccessible = true }.invoke(
                null, rows.size, rows[0].length, grid,
                { g: List<List<Color>> -> out = g.joinToString(",") { row -> row.joinToString("") { "${code.getOrElse(palette.indexOf(it)) { '.' }}" } } },
                { s: Int -> score += s }, { w: Boolean -> won = w }, { o: Boolean -> over = o }, r, c, grid[r][c].value.toLong()
            )
        return "$out $score $won $over"
    }

    @Test
    fun groupsOfThreePopHangingBubblesDropPairsStay() {
        assertEquals("B..,B..,...,...,... 80 false false", check(listOf("BRR", "BR.", ".RG", "..G", "..."), 2, 1))
        assertEquals("RB,R.,.. 0 false false", check(listOf("RB", "R.", ".."), 1, 0))
    }

    @Test
    fun clearingWinsAndBottomRowLoses() {
        assertEquals("...,... 30 true false", check(listOf("RRR", "..."), 0, 2))
        assertEquals("R.,B.,R. 0 false true", check(listOf("R.", "B.", "R."), 2, 0))
    }
}
