/*
 * Runs a ball sort puzzle: four colours of four balls each are shuffled into four full tubes plus
 * two empty ones, and the player moves top balls between tubes until every tube is either empty or
 * full of one colour. BallSortScreen keeps the board, the picked tube and the won flag in
 * remembered Compose state and routes each tap through moveBall, which checks the move with
 * canMoveBall. The helpers never change the lists they are given; they return new lists, and that
 * is what makes Compose redraw. Once isBallSortSolved reports true, the Next Level button reports
 * completion to the view model, may show an interstitial, and deals a fresh board.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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

// Number of balls a tube can hold
private const val BALL_SORT_CAPACITY = 4

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BallSortScreen(viewModel: MainViewModel, onNavigateBack: () -> Unit) {
    // stats is nullable, so the top bar and the ad check fall back to level 1 and 0 coins while it
    // is null.
    val stats by viewModel.userStats.collectAsStateWithLifecycle()
    // The as cast throws a ClassCastException if this screen is hosted by a context that is not an
    // Activity; the Toast and the interstitial both use this value.
    val context = LocalContext.current as Activity

    // Ball colors (taken from the bubble shooter palette)
    val colors = listOf(
        Color(0xFFE53935), Color(0xFF1E88E5), Color(0xFF43A047), Color(0xFFFDD835)
    )

    // Each tube is a list of balls from bottom to top
    var tubes by remember { mutableStateOf(dealBallSortTubes(colors)) }
    // Index of the tube whose top ball is picked, or null when nothing is picked; a pick is only
    // ever set on a non-empty tube.
    var selectedTube by remember { mutableStateOf<Int?>(null) }
    // While true, the header shows the solved view and every tube tap is ignored, so the finished
    // board cannot change before Next Level redeals it.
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
                        fontWeight = FontWeight.Bold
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
            // The solved header replaces the instruction text, and the tubes stay on screen below
            // it.
            if (gameWon) {
                Text("Puzzle Solved!", color = Color(0xFF4CAF50), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
                Spacer(modifier = Modifier.height(16.dp))
                // The ad check reads the stats from the current composition, so it uses the level
                // shown on screen when the button was tapped. For example, level 2 gives 2 % 2 ==
                // 0 and shows an interstitial, while level 3 does not.
                Button(onClick = {
                    viewModel.completePuzzleLevelAction(
                        onLimitReached = {
                            Toast.makeText(context, "Daily Coin Limit Reached", Toast.LENGTH_SHORT).show()
                        }
                    )

                    // Show ad every 2 levels
                    if ((stats?.puzzleLevel ?: 1) % 2 == 0) {
                        // The callback is empty, so nothing here waits on the ad; the redeal below
                        // follows directly after this call.
                        AdHelper.showInterstitial(context) {}
                    }

                    tubes = dealBallSortTubes(colors)
                    selectedTube = null
                    gameWon = false
                }) {
                    Text("Next Level")
                }
            } else {
                Text("Sort the balls by colour", style = MaterialTheme.typography.titleLarge)
            }

            Spacer(modifier = Modifier.height(32.dp))

            // Render the tubes side by side
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Bottom
            ) {
                // The index identifies the tube in selectedTube and in the moveBall call, so the
                // order of tubes must stay stable between deals.
                tubes.forEachIndexed { index, tube ->
                    val isPicked = selectedTube == index
                    // One shape is used for both clip and border so that the outline follows the
                    // rounded bottom of the tube.
                    val tubeShape = RoundedCornerShape(topStart = 6.dp, topEnd = 6.dp, bottomStart = 22.dp, bottomEnd = 22.dp)
                    Column(
                        modifier = Modifier
                            .width(44.dp)
                            .height(160.dp)
                            .clip(tubeShape)
                            .background(
                                if (isPicked) MaterialTheme.colorScheme.primaryContainer
                                else MaterialTheme.colorScheme.surfaceVariant
                            )
                            .border(
                                width = if (isPicked) 3.dp else 1.dp,
                                color = if (isPicked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
                                shape = tubeShape
                            )
                            .clickable {
                                // Once the puzzle is solved, taps are dropped until Next Level
                                // resets the flag.
                                if (gameWon) return@clickable

                                // Copying the delegated state into a local val lets the branches
                                // below treat it as a non-null Int, because a delegated property
                                // cannot be smart cast.
                                val picked = selectedTube
                                if (picked == null) {
                                    // Pick the top ball only if the tube has one
                                    if (tubes[index].isNotEmpty()) {
                                        // Tapping an empty tube with nothing picked does nothing.
                                        selectedTube = index
                                    }
                                } else if (picked == index) {
                                    // Tapping the picked tube again drops the pick
                                    selectedTube = null
                                } else {
                                    // Illegal moves leave the board unchanged
                                    tubes = moveBall(tubes, picked, index)
                                    // The pick is cleared whether or not the move was legal, so a
                                    // refused move also means the player picks again.
                                    selectedTube = null

                                    // Check if solved
                                    if (isBallSortSolved(tubes)) {
                                        // The solved check runs only after a move, so a freshly
                                        // dealt board is never judged here.
                                        gameWon = true
                                    }
                                }
                            }
                            .padding(vertical = 6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Bottom
                    ) {
                        // Draw top ball first so the bottom ball sits at the bottom
                        tube.asReversed().forEach { ball ->
                            Box(
                                modifier = Modifier
                                    .padding(vertical = 2.dp)
                                    .size(32.dp)
                                    .clip(CircleShape)
                                    .background(ball)
                            )
                        }
                    }
                }
            }

            // Leave room for the ad banner
            Spacer(modifier = Modifier.height(60.dp))
        }
    }
}

// Helper to deal the balls: one tube per color with the balls shuffled, plus two empty tubes
fun dealBallSortTubes(colors: List<Color>): List<List<Color>> {
    // The board is redealt until it is not already solved. With four colours this gives 16 balls,
    // which are cut into four tubes of four, followed by two empty tubes, six tubes in all.
    var tubes: List<List<Color>>
    do {
        val balls = colors.flatMap { color -> List(BALL_SORT_CAPACITY) { color } }.shuffled()
        tubes = balls.chunked(BALL_SORT_CAPACITY) + List(2) { emptyList<Color>() }
    } while (isBallSortSolved(tubes))
    return tubes
}

// Helper to check whether the top ball of one tube may be moved onto another
fun canMoveBall(tubes: List<List<Color>>, from: Int, to: Int): Boolean {
    // Moving a ball onto its own tube is refused.
    if (from == to) return false
    val source = tubes[from]
    val target = tubes[to]
    // A move needs a ball in the source and a free slot in the target; a target holding 4 balls is
    // full.
    if (source.isEmpty() || target.size >= BALL_SORT_CAPACITY) return false
    // The last element is the top ball. For example, a target holding red then blue accepts a
    // source whose top ball is blue, and an empty target accepts any colour.
    return target.isEmpty() || target.last() == source.last()
}

// Helper to move the top ball; an illegal move returns the board unchanged
fun moveBall(tubes: List<List<Color>>, from: Int, to: Int): List<List<Color>> {
    // For an illegal move the same list object comes back, so the board keeps its state and
    // nothing changes.
    if (!canMoveBall(tubes, from, to)) return tubes
    val ball = tubes[from].last()
    // Builds a new outer list in which only the from and to tubes are new lists; the ball taken
    // from the top of the source is added on top of the target.
    return tubes.mapIndexed { index, tube ->
        when (index) {
            from -> tube.dropLast(1)
            to -> tube + ball
            else -> tube
        }
    }
}

// Every tube is either empty or full with a single color
fun isBallSortSolved(tubes: List<List<Color>>): Boolean {
    // For example, [red×4] and [] pass, while [red, red, red] fails on size and [red, red, blue,
    // red] fails on colour.
    return tubes.all { tube ->
        tube.isEmpty() || (tube.size == BALL_SORT_CAPACITY && tube.all { it == tube.first() })
    }
}
