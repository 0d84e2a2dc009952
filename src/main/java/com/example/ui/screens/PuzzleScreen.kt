/*
 * Shows a 3x3 sliding-number puzzle, plus a button that plays a rewarded ad for coins. The board
 * is a flat list of nine values in row-major order, with 0 as the blank, and it lives in
 * remembered Compose state. Tapping a tile next to the blank swaps the two and replaces the list.
 * When the list equals the solved order, the screen shows a win message. The win button reports
 * the level to the view model, may show an interstitial ad, and deals a new board from
 * getShuffledBoard, which redraws until isSolvable accepts the board.
 */
package com.example.ui.screens

import android.app.Activity
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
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
import com.example.viewmodel.MainViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PuzzleScreen(
    viewModel: MainViewModel,
    onNavigateBack: () -> Unit
) {
    val stats by viewModel.userStats.collectAsStateWithLifecycle()
    // The context is cast to Activity because both AdHelper calls below receive it as the
    // activity; the cast throws ClassCastException if the screen is hosted in a plain Context.
    val context = LocalContext.current as Activity

    // Define puzzle board configurations
    val solvedState = listOf(1, 2, 3, 4, 5, 6, 7, 8, 0)
    // remember keeps this board across recompositions only; whenever the composable enters
    // composition again, a newly shuffled board is dealt.
    var board by remember { mutableStateOf(getShuffledBoard(solvedState)) }
    var gameWon by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Level ${stats?.puzzleLevel ?: 1}") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    Text(
                        text = "Coins: ${stats?.coins ?: 0}",
                        modifier = Modifier.padding(end = 16.dp),
                        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                    )
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            if (gameWon) {
                Text("Puzzle Solved!", color = Color(0xFF4CAF50), fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
                Spacer(modifier = Modifier.height(16.dp))
                // The stats value read inside this handler comes from the last composition, so it
                // is the level before completePuzzleLevelAction takes effect; for example,
                // finishing level 2 shows the interstitial.
                Button(onClick = {
                    viewModel.completePuzzleLevelAction()
                    
                    // Show ad every 2 levels
                    if ((stats?.puzzleLevel ?: 1) % 2 == 0) {
                        AdHelper.showInterstitial(context) {}
                    }
                    
                    board = getShuffledBoard(solvedState)
                    gameWon = false
                }) {
                    Text("Next Level")
                }
            } else {
                Text("Sort numbers 1 to 8", style = MaterialTheme.typography.titleLarge)
            }

            Spacer(modifier = Modifier.height(32.dp))

            // Render 3x3 Sorting Board
            Box(
                modifier = Modifier
                    .size(300.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .padding(8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Index i maps to row i / 3 and column i % 3, which is the same mapping
                    // isAdjacent uses.
                    items(board.size) { index ->
                        val value = board[index]
                        // The blank cell is drawn but not clickable, so moves only start from
                        // numbered tiles.
                        if (value == 0) {
                            // Empty Space Block
                            Box(
                                modifier = Modifier
                                    .aspectRatio(1f)
                                    .background(Color.Transparent)
                            )
                        } else {
                            Card(
                                modifier = Modifier
                                    .aspectRatio(1f)
                                    .clickable {
                                        // This stops taps after a win from moving tiles until Next
                                        // Level resets gameWon.
                                        if (gameWon) return@clickable
                                        
                                        // Determine valid swap
                                        val emptyIndex = board.indexOf(0)
                                        // Only orthogonal neighbours of the blank may slide;
                                        // tapping any other tile does nothing.
                                        if (isAdjacent(index, emptyIndex)) {
                                            // A new list is built and assigned instead of mutating
                                            // the old one, because the state holder only notices a
                                            // new value being set.
                                            val newBoard = board.toMutableList()
                                            newBoard[emptyIndex] = value
                                            newBoard[index] = 0
                                            board = newBoard
                                            
                                            // Check if solved
                                            if (board == solvedState) {
                                                gameWon = true
                                            }
                                        }
                                    },
                                shape = RoundedCornerShape(8.dp),
                                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary)
                            ) {
                                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                    Text(value.toString(), color = MaterialTheme.colorScheme.onPrimary, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
                                }
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(32.dp))
            
            OutlinedButton(onClick = {
                AdHelper.showRewarded(
                    activity = context,
                    onRewardEarned = {
                        var limitHit = false
                        viewModel.addCoins(50) {
                            Toast.makeText(context, "Daily Coin Limit Reached", Toast.LENGTH_SHORT).show()
                            limitHit = true
                        }
                        if (!limitHit) {
                            Toast.makeText(context, "+50 Coins!", Toast.LENGTH_SHORT).show()
                        }
                    },
                    onAdDismissed = {}
                )
            }) {
                Text("Watch Ad: +50 Coins")
            }
        }
    }
}

// Helper function to determine adjacent index for sliding
fun isAdjacent(idx1: Int, idx2: Int): Boolean {
    // The row is idx / 3 and the column is idx % 3. For example, 4 is at (1,1) and 5 at (1,2):
    // same row, columns differ by 1, so they are adjacent. Index 2 is (0,2) and 3 is (1,0): rows
    // differ by 1 but the columns differ, so they are not.
    val r1 = idx1 / 3
    val c1 = idx1 % 3
    val r2 = idx2 / 3
    val c2 = idx2 % 3
    // Diagonal cells and the same cell both return false, because each branch needs exactly one
    // coordinate to differ by 1 and the other to match.
    return (kotlin.math.abs(r1 - r2) == 1 && c1 == c2) || (kotlin.math.abs(c1 - c2) == 1 && r1 == r2)
}

// Helper to generate a solvable puzzle board
fun getShuffledBoard(solvedState: List<Int>): List<Int> {
    // This is rejection sampling. Exactly half of the orders of the eight numbers have an even
    // inversion count, so on average about two shuffles are needed. The solved order itself can be
    // drawn.
    var shuffled = solvedState.shuffled()
    // Ensure the generated puzzle combination is actually solvable
    while (!isSolvable(shuffled)) {
        shuffled = solvedState.shuffled()
    }
    return shuffled
}

// Algorithm to check if board configuration can be solved to [1,2,3,4,5,6,7,8,0]
fun isSolvable(board: List<Int>): Boolean {
    var inversions = 0
    // The blank is dropped before counting. On a board with an odd width, sliding never changes
    // the parity of the inversion count, so where the blank sits does not matter.
    val flat = board.filter { it != 0 }
    // This counts pairs that appear in the wrong relative order. For example, [1,2,3,4,5,6,8,7,0]
    // has one inversion (8 before 7), so it is odd and cannot be solved.
    for (i in 0 until flat.size - 1) {
        for (j in i + 1 until flat.size) {
            if (flat[i] > flat[j]) {
                inversions++
            }
        }
    }
    // An even count means the board can reach 1 to 8 with the blank last, because the solved order
    // has zero inversions and the parity never changes.
    return inversions % 2 == 0
}
