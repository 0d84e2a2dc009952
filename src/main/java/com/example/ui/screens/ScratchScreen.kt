/*
 * Runs a nine-cell scratch game: the player spends a scratch through the view model, gets a
 * freshly shuffled grid that holds one amount three times, and taps cells to flip them. A round
 * ends when three revealed cells share an amount or when all nine are open. ScratchScreen keeps
 * the grid, the per-cell revealed flags and the game flags in remembered Compose state, while
 * ScratchCell only draws one cell and reports taps. generateScratchGrid builds each grid. Winnings
 * and extra scratches go back to the view model, and AdHelper shows ads after some wins and on
 * request when scratches run out.
 */
package com.example.ui.screens

import android.app.Activity
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.example.ads.AdHelper
import com.example.viewmodel.MainViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScratchScreen(viewModel: MainViewModel, onNavigateBack: () -> Unit) {
    // userStats may be null before it first loads, so every count below falls back to 0 until
    // then.
    val userStats by viewModel.userStats.collectAsStateWithLifecycle()
    // The cast throws if this screen is not hosted directly in an Activity, and both ad calls
    // below need that Activity.
    val context = LocalContext.current as Activity
    
    // Game state
    var resultText by remember { mutableStateOf("") }
    // Duplicates weight the draw: 10 is picked as the winning amount three times in nine, 20 and
    // 50 twice each, and 100 and 5 once each.
    val possibleRewards = listOf(10, 10, 10, 20, 20, 50, 50, 100, 5)
    
    // Generate a game grid where 3 items match.
    var grid by remember { mutableStateOf(generateScratchGrid(possibleRewards)) }
    // Holds one flag per cell, with the same indexes as grid. It is a snapshot state list, so
    // writing one entry recomposes the cells that read it.
    val revealed = remember { mutableStateListOf(*Array(9) { false }) }
    
    // gameActive chooses between the play button and the grid, so a new grid appears only after
    // useScratch reports success.
    var gameActive by remember { mutableStateOf(false) }
    // isChecking makes the tap handler ignore further taps while a win is being settled.
    var isChecking by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Scratch & Win") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    Text("Coins: ${userStats?.coins ?: 0}", modifier = Modifier.padding(end = 16.dp), fontWeight = FontWeight.Bold)
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Scratches Left: ${userStats?.scratchesLeft ?: 0}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Spacer(modifier = Modifier.height(16.dp))

            Card(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer)
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Text("Match 3 amounts to WIN!", color = MaterialTheme.colorScheme.onTertiaryContainer, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(16.dp))

                    if (!gameActive) {
                        // The label reflects the shown scratch count, but every click still goes
                        // through useScratch. Its onSuccess resets the grid, the flags and the
                        // message and starts the round, while onFail only shows a message.
                        Button(
                            onClick = {
                                viewModel.useScratch(
                                    onSuccess = {
                                        grid = generateScratchGrid(possibleRewards)
                                        for (i in 0 until 9) revealed[i] = false
                                        resultText = ""
                                        gameActive = true
                                    },
                                    onFail = {
                                        resultText = "No scratches left!"
                                    }
                                )
                            }
                        ) {
                            Text(if ((userStats?.scratchesLeft ?: 0) > 0) "PLAY NOW" else "OUT OF SCRATCHES")
                        }
                    } else {
                        // Grid of 9
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(3),
                            modifier = Modifier.height(250.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Each cell index maps directly into grid and revealed, which both
                            // have nine entries.
                            items(9) { index ->
                                ScratchCell(
                                    value = grid[index],
                                    isRevealed = revealed[index],
                                    onClick = {
                                        if (!revealed[index] && !isChecking) {
                                            // The guard skips cells that are already open and taps
                                            // made during a check, so each cell flips at most once
                                            // per round.
                                            revealed[index] = true
                                            
                                            // Check for 3 of a kind
                                            val revealedIndices = revealed.indices.filter { revealed[it] }
                                            val values = revealedIndices.map { grid[it] }
                                            // Counts each revealed amount and keeps the largest
                                            // group. For example, revealed 20, 50, 20, 20 gives 20
                                            // with three entries, which wins 20 coins. On a tie,
                                            // the group met first is kept.
                                            val groups = values.groupBy { it }.maxByOrNull { it.value.size }
                                            
                                            if (groups != null && groups.value.size >= 3) {
                                                isChecking = true
                                                val wonAmount = groups.key
                                                // The lambda passed to addCoins is only its limit
                                                // handler. The check below keeps the limit message
                                                // only if that handler has already run when
                                                // resultText is read.
                                                viewModel.addCoins(wonAmount) {
                                                    resultText = "Daily Coin Limit Reached"
                                                }
                                                if (resultText != "Daily Coin Limit Reached") {
                                                    resultText = "You matched three ${wonAmount}s!\nWon $wonAmount coins!"
                                                }
                                                
                                                // reveal all so it locks and resets
                                                for (i in 0 until 9) revealed[i] = true
                                                // Clearing gameActive removes the grid and shows the
                                                // play button again, which ends the round.
                                                gameActive = false // lock it
                                                isChecking = false
                                                
                                                // About half of all wins trigger an interstitial,
                                                // and its completion callback does nothing.
                                                if (Math.random() > 0.5) {
                                                     context.let { AdHelper.showInterstitial(it) {} }
                                                }
                                            } else if (revealed.all { it }) {
                                                // This means all were revealed without a 3 of a kind
                                                resultText = "Try Again! No match."
                                                // Reached only after the ninth cell opens without
                                                // any group of three, which ends the round as a
                                                // loss.
                                                gameActive = false
                                            }
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            }
            
            Spacer(modifier = Modifier.height(32.dp))
            
            // Shows the latest outcome or status message, and an empty string hides it.
            if (resultText.isNotEmpty()) {
                Text(resultText, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
            }

            // Offered only between rounds when no scratches are left. The reward callback adds one
            // scratch through the view model and reports it.
            if ((userStats?.scratchesLeft ?: 0) <= 0 && !gameActive) {
                Button(onClick = {
                    context.let {
                        AdHelper.showRewarded(it, {
                            viewModel.addScratch()
                            resultText = "Earned 1 Extra Scratch!"
                        }) {}
                    }
                }) {
                    Text("+ 1 SCRATCH (AD)")
                }
            }
        }
    }
}

/**
 * Picks one amount as the winner, places it three times, fills six more cells from the other
 * amounts and shuffles all nine. rewards must be non-empty and must hold some value unequal to the
 * winner, or random or the modulo fails. For example, with the screen's list and winner 10, the
 * remaining values 20, 20, 50, 50, 100, 5 each fill one slot, so only 10 reaches three.
 */
fun generateScratchGrid(rewards: List<Int>): List<Int> {
    val winningReward = rewards.random()
    val grid = mutableListOf(winningReward, winningReward, winningReward)
    
    // fill remaining ensuring no further occurrence of the winning reward
    val remainingRewards = rewards.filter { it != winningReward }.shuffled()
    // The modulo repeats values when fewer than six other values exist. When there are more than
    // six, only the first six of the shuffle are used.
    for (i in 0 until 6) {
        grid.add(remainingRewards[i % remainingRewards.size])
    }
    // The final shuffle spreads the winning triple across random cells.
    return grid.shuffled()
}

/**
 * Draws one cell as a card that flips about its vertical axis when revealed, and passes taps to
 * onClick without checking any state.
 */
@Composable
fun ScratchCell(value: Int, isRevealed: Boolean, onClick: () -> Unit) {
    // Animates from 0 to 180 degrees over 400 ms when isRevealed becomes true, and back to 0 when
    // it resets.
    val rotation by animateFloatAsState(
        targetValue = if (isRevealed) 180f else 0f, 
        animationSpec = tween(400)
    )

    Card(
        modifier = Modifier
            .aspectRatio(1f)
            .clickable(onClick = onClick)
            .graphicsLayer {
                rotationY = rotation
                // Scaling the camera distance by screen density keeps the 3D flip perspective
                // similar across displays.
                cameraDistance = 8 * density
            },
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isRevealed) MaterialTheme.colorScheme.secondaryContainer else Color.LightGray
        )
    ) {
        Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
            // The face switches at the halfway point, when the card is edge-on, so the swap is
            // hidden. The number is counter-rotated by 180 degrees so it reads normally on the
            // flipped card.
            if (rotation > 90f) {
                Text(
                    text = value.toString(),
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.graphicsLayer { rotationY = 180f } // fix mirror
                )
            } else {
                Text("?", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, color = Color.Gray)
            }
        }
    }
}
