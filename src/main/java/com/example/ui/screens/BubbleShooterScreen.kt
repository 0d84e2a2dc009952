/*
 * Runs a bubble-shooter game in Compose. It keeps a ROWS by COLS grid of colors, with
 * Color.Transparent marking an empty cell, together with the current and next ammo colors, a score
 * and two end-state flags, all in remembered state. A tap on any cell drops the current color into
 * that column just below its lowest bubble. checkMatches then pops a same-colored group of three
 * or more, and applyGravityAndCheckState drops every bubble cut off from the top row, adds points
 * and sets the won or lost flag. Both helpers write back only through the lambdas the screen
 * passes in. Winning reports the level to the view model and may show an interstitial ad, and a
 * rewarded ad can clear the bottom row.
 */
package com.example.ui.screens

import android.app.Activity
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ads.AdHelper
import com.example.data.UserStats
import com.example.viewmodel.MainViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BubbleShooterScreen(viewModel: MainViewModel, onNavigateBack: () -> Unit) {
    // Nullable until the view model delivers stats, and only puzzleLevel is read, to decide
    // whether an interstitial ad runs between levels.
    val userStats by viewModel.userStats.collectAsStateWithLifecycle()
    // The cast throws if the screen is hosted outside an Activity, and the AdHelper calls below
    // need this Activity.
    val context = LocalContext.current as Activity

    // The grid is indexed grid[row][col], row 0 being the top, and every loop, the generator and
    // both helpers take these two sizes.
    val COLS = 6
    val ROWS = 9
    
    // Bubble colors
    val colors = listOf(
        Color(0xFFE53935), Color(0xFF1E88E5), Color(0xFF43A047), 
        Color(0xFFFDD835), Color(0xFF9C27B0)
    )
    
    // Grid: Transparent means empty
    var grid by remember { mutableStateOf(generateBubbleGrid(COLS, ROWS, colors)) }
    // The current color is what the next tap places, and the next color is only a preview; after
    // each landed shot current takes next and next is re-rolled.
    var currentBubble by remember { mutableStateOf(colors.random()) }
    var nextBubble by remember { mutableStateOf(colors.random()) }
    // The score lives only in this state; Next Level and Retry reset it to 0 and nothing stores
    // it.
    var score by remember { mutableStateOf(0) }
    // Either flag replaces the hint text with its result panel and makes cell taps do nothing
    // until it is cleared.
    var isGameWon by remember { mutableStateOf(false) }
    var isGameOver by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(text = "Bubble Shooter", fontWeight = FontWeight.Bold)
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        // A plain arrow glyph stands in for an icon as the back button.
                        Text("←", fontWeight = FontWeight.Bold)
                    }
                },
                actions = {
                    Card(
                        modifier = Modifier.padding(end = 16.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer)
                    ) {
                        // Recomposes on every score change, including the points checkMatches adds
                        // through its callback.
                        Text(
                            text = "Score: $score",
                            modifier = Modifier
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Target Area Status
            if (isGameWon) {
                Text(
                    text = "Level Cleared!",
                    color = Color(0xFF4CAF50),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium
                )
                Spacer(modifier = Modifier.height(16.dp))
                // limitReached keeps proceed from running twice when completePuzzleLevelAction
                // calls onLimitReached before it returns; either way the next level starts.
                Button(onClick = {
                    var limitReached = false
                    fun proceed() {
                        // A missing stats object counts as level 1. Only even levels show the ad,
                        // so level 4 shows one (4 % 2 == 0) and level 3 does not.
                        val currentLevel = userStats?.puzzleLevel ?: 1
                        if (currentLevel % 2 == 0) {
                            AdHelper.showInterstitial(context) { }
                        }
                        // Only the board, score and win flag reset; the current and next colors
                        // carry over into the new level.
                        grid = generateBubbleGrid(COLS, ROWS, colors)
                        score = 0
                        isGameWon = false
                    }
                    viewModel.completePuzzleLevelAction(
                        onLimitReached = {
                            Toast.makeText(context, "Daily Coin Limit Reached", Toast.LENGTH_SHORT).show()
                            // Even if limit reached, still advance to the next level
                            limitReached = true
                            proceed()
                        }
                    )
                    // Standard advancement if the limit callback didn't already advance
                    if (!limitReached) {
                        proceed()
                    }
                }) { Text("Next Level (+100 Coins)") }
            } else if (isGameOver) {
                Text(
                    text = "Game Over!",
                    color = Color.Red,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium
                )
                Text("You reached the bottom.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(modifier = Modifier.height(16.dp))
                // Retry rebuilds a fresh random board and clears the loss flag, which re-enables
                // taps.
                Button(onClick = {
                    grid = generateBubbleGrid(COLS, ROWS, colors)
                    score = 0
                   isGameOver = false
                }) { Text("Retry") }
            } else {
                Text(
                    text = "Tap a column to shoot!",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Game Grid Frame
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(16.dp))
                    .padding(8.dp)
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each row takes an equal share of the frame height, and each cell an equal
                    // share of the row width held square by aspectRatio.
                    for (r in 0 until ROWS) {
                        Row(
                            modifier = Modifier.fillMaxWidth().weight(1f),
                            horizontalArrangement = Arrangement.spacedBy(2.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            val rowItems = grid[r]
                            for (c in 0 until COLS) {
                                val bubble = rowItems[c]
                                // Every cell is clickable, empty ones included; the tapped cell
                                // only supplies its column c, never the row.
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .aspectRatio(1f)
                                        .clip(CircleShape)
                                        .background(bubble)
                                        .clickable {
                                            // Taps do nothing while the win or loss panel is
                                            // showing.
                                            if (!isGameWon && !isGameOver) {
                                                // Land just below the lowest bubble in this column
                                                var targetRow = -1
                                                // Scans upward from the bottom to the first occupied
                                                // cell and lands one row below it. For example, with
                                                // rows 0 to 3 filled in a 9-row column, rows 8 to 4
                                                // are skipped and the target is 4. Empty holes above
                                                // that lowest bubble are never filled.
                                                for (row in ROWS - 1 downTo 0) {
                                                    if (grid[row][c] == Color.Transparent) continue
                                                    // When the lowest bubble already sits in the bottom
                                                    // row, targetRow stays -1 and the column takes no
                                                    // more shots.
                                                    if (row < ROWS - 1) {
                                                        targetRow = row + 1
                                                    }
                                                    break
                                                }

                                                // Reached with -1 either for a full column or an
                                                // empty one; the top-cell check keeps only the empty
                                                // column, sending the shot to row 0.
                                                if (targetRow == -1 && grid[0][c] == Color.Transparent) {
                                                    targetRow = 0 // Shoot directly top if column is empty
                                                }

                                                // A refused shot changes nothing: it scores nothing
                                                // and leaves both ammo colors as they are.
                                                if (targetRow != -1) {
                                                    // Copies every row so the new outer list and its
                                                    // rows are fresh objects; assigning it gives state a
                                                    // new value and leaves the old lists untouched.
                                                    val newGrid = grid.map { it.toMutableList() }.toMutableList()
                                                    newGrid[targetRow][c] = currentBubble
                                                    grid = newGrid

                                                    // Check matches
                                                    checkMatches(ROWS, COLS, grid, { grid = it }, { score += it }, { isGameWon = it }, { isGameOver = it }, targetRow, c, currentBubble)

                                                    // Advance bubble
                                                    currentBubble = nextBubble
                                                    // The ammo advances only after checkMatches has used
                                                    // the old current color as the match color.
                                                    nextBubble = colors.random()
                                                }
                                            }
                                        },
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    // Glare highlight
                                    if (bubble != Color.Transparent) {
                                        // Only occupied cells get the small translucent white
                                        // glare near their top-left corner.
                                        Box(
                                            modifier = Modifier
                                                .size(12.dp)
                                                .offset(6.dp, 6.dp)
                                                .clip(CircleShape)
                                                .background(Color.White.copy(alpha = 0.4f))
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(32.dp))

            // Controls (next bubble, ammo and booster)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Next bubble preview
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Next", style = MaterialTheme.typography.labelMedium)
                    // Shows the color that becomes the ammo after the next landed shot.
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(CircleShape)
                            .background(nextBubble)
                    )
                }

                // Current (Ammo)
                Box(
                    modifier = Modifier
                        .size(70.dp)
                        .clip(CircleShape)
                        .background(currentBubble)
                        .border(4.dp, Color.White, CircleShape),
                    contentAlignment = Alignment.TopStart
                ) {
                     // Same glare as the grid bubbles, scaled up for the larger ammo circle.
                     Box(
                         modifier = Modifier
                             .size(20.dp)
                             .offset(10.dp, 10.dp)
                             .clip(CircleShape)
                             .background(Color.White.copy(alpha = 0.4f))
                     )
                }

                // Booster
                OutlinedButton(onClick = {
                    AdHelper.showRewarded(context, {
                        // clears the bottom row, so a lost game goes on
                        val newGrid = grid.map { it.toMutableList() }.toMutableList()
                        // Runs only from the rewarded-ad callback. It does not call
                        // applyGravityAndCheckState, so the rest of the board is not checked for
                        // floating bubbles or a win.
                        for (c in 0 until COLS) {
                            newGrid[ROWS - 1][c] = Color.Transparent
                        }
                        grid = newGrid
                        // Clearing the flag is enough to resume play, because a loss only means a
                        // bubble sat in the bottom row, which is now empty.
                        isGameOver = false
                    }) { }
                }) {
                    Text("🔄 Pop Bottom Row (Video)")
                }
            }
            
            // Leaves extra blank space below the controls row.
            Spacer(modifier = Modifier.height(60.dp))
        }
    }
}

/**
 * Builds an all-empty rows by cols board and then fills rows 0 to 3 with random colors, so rows
 * must be at least 4. The starting board may already hold touching same-color groups; they pop
 * only once a shot joins them.
 */
fun generateBubbleGrid(cols: Int, rows: Int, colors: List<Color>): List<List<Color>> {
    val grid = MutableList(rows) { MutableList(cols) { Color.Transparent } }
    // Randomly fill top 4 rows
    for (r in 0 until 4) {
        for (c in 0 until cols) {
            grid[r][c] = colors.random()
        }
    }
    return grid
}

/**
 * Flood-fills from the landed cell (r, c) over up, down, left and right neighbors of the same
 * color. The grid passed in must already hold color at (r, c), because the start cell is added
 * without checking it. The result goes to applyGravityAndCheckState, which also makes the final
 * setGrid call.
 */
private fun checkMatches(
    rows: Int, cols: Int, 
    grid: List<List<Color>>, setGrid: (List<List<Color>>) -> Unit, 
    addScore: (Int) -> Unit, setWon: (Boolean) -> Unit, setGameOver: (Boolean) -> Unit,
    r: Int, c: Int, color: Color
) {
    // toCheck is the work queue and matchShape both the visited set and the final group, so no
    // cell is queued twice.
    val toCheck = mutableListOf(Pair(r, c))
    val matchShape = mutableSetOf(Pair(r, c))
    
    while (toCheck.isNotEmpty()) {
        // removeAt(0) makes the queue first-in first-out; the order changes only the visiting
        // sequence, not which cells end up in the group.
        val (cr, cc) = toCheck.removeAt(0)
        val neighbors = listOf(Pair(cr-1, cc), Pair(cr+1, cc), Pair(cr, cc-1), Pair(cr, cc+1))
        for ((nr, nc) in neighbors) {
            // The bounds test comes first so cells on the edge never index outside the grid.
            if (nr in 0 until rows && nc in 0 until cols) {
                if (grid[nr][nc] == color && !matchShape.contains(Pair(nr, nc))) {
                    matchShape.add(Pair(nr, nc))
                    toCheck.add(Pair(nr, nc))
                }
            }
        }
    }
    
    // The copy is made even when nothing pops, because the next step edits it in place.
    val newGrid = grid.map { it.toMutableList() }.toMutableList()
    // A group of 4 clears and scores 40; a group of 1 or 2 stays on the board and scores nothing.
    if (matchShape.size >= 3) {
        for ((mr, mc) in matchShape) {
            newGrid[mr][mc] = Color.Transparent
        }
        addScore(matchShape.size * 10)
    }
    
    // After popping check for floating bubbles (those not connected to roof)
    applyGravityAndCheckState(cols, rows, addScore, setWon, setGameOver, setGrid, newGrid)
}

/**
 * Every bubble reachable from an occupied top-row cell through occupied orthogonal neighbors stays
 * put. Every other bubble is cleared for 20 points each, and the board is then checked for a win
 * or a loss. currentGrid is changed in place and handed to setGrid at the end.
 */
private fun applyGravityAndCheckState(
    cols: Int, rows: Int, addScore: (Int) -> Unit, setWon: (Boolean) -> Unit, setGameOver: (Boolean) -> Unit, 
    setGrid: (List<List<Color>>) -> Unit,
    currentGrid: List<MutableList<Color>>
) {
    val connectedSet = mutableSetOf<Pair<Int, Int>>()
    val toCheck = mutableListOf<Pair<Int, Int>>()
    
    // Find roots at top row
    for (c in 0 until cols) {
        // Every occupied top-row cell is a root; when the whole top row is empty no root exists
        // and every remaining bubble counts as floating.
        if (currentGrid[0][c] != Color.Transparent) {
            toCheck.add(Pair(0, c))
            connectedSet.add(Pair(0, c))
        }
    }
    
    while (toCheck.isNotEmpty()) {
        val (cr, cc) = toCheck.removeAt(0)
        val neighbors = listOf(Pair(cr-1, cc), Pair(cr+1, cc), Pair(cr, cc-1), Pair(cr, cc+1))
        for ((nr, nc) in neighbors) {
            // Unlike the match fill, any color connects here, since only being occupied matters
            // for staying attached.
            if (nr in 0 until rows && nc in 0 until cols && currentGrid[nr][nc] != Color.Transparent) {
                if (!connectedSet.contains(Pair(nr, nc))) {
                    connectedSet.add(Pair(nr, nc))
                    toCheck.add(Pair(nr, nc))
                }
            }
        }
    }
    
    // Clear floating bubbles
    var floatingCount = 0
    // Cleared cells are never visited by the search again, so clearing during the sweep does not
    // change which cells count as connected.
    for (r in 0 until rows) {
        for (c in 0 until cols) {
            if (currentGrid[r][c] != Color.Transparent && !connectedSet.contains(Pair(r, c))) {
                currentGrid[r][c] = Color.Transparent
                floatingCount++
            }
        }
    }
    if (floatingCount > 0) {
        // Three dropped bubbles give 60 on top of any match points added earlier.
        addScore(floatingCount * 20) // bonus for dropped bubbles
    }
    
    // Check win / loss
    val isEmpty = currentGrid.all { row -> row.all { it == Color.Transparent } }
    if (isEmpty) {
        setWon(true)
    } else {
        // Game over if bottom row is filled
        val hasBottomFilled = currentGrid[rows - 1].any { it != Color.Transparent }
        if (hasBottomFilled) {
            setGameOver(true)
        }
    }
    
    // Runs after the score and flag callbacks, and every write happens inside the same tap
    // handler.
    setGrid(currentGrid)
}
