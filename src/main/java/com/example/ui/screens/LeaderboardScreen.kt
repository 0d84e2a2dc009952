/*
 * Shows a one-row leaderboard built from the view model's userStats flow: one card holding rank 1,
 * the label You, the coin count and the puzzle level. Nothing is sorted or fetched. The row only
 * mirrors the stats that the ball sort screen's top bar also shows, with the same fallbacks of 0
 * coins and level 1.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.viewmodel.MainViewModel

// The app stores a single player's stats (no server), so the only row is the player's own.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LeaderboardScreen(viewModel: MainViewModel, onNavigateBack: () -> Unit) {
    // This collects only while the lifecycle is at least STARTED, and each new value recomposes
    // the row.
    val stats by viewModel.userStats.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Leaderboard") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
        ) {
            // A single card holds the only entry, so there is no list or scrolling.
            Card(modifier = Modifier.fillMaxWidth()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The rank is fixed because there is only one row to rank.
                    Text("1", fontWeight = FontWeight.Bold)
                    // weight(1f) gives this label all the width that is left over, which pushes
                    // the coin and level texts to the end of the row.
                    Text("You", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
                    Text("Coins: ${stats?.coins ?: 0}")
                    Text("Level: ${stats?.puzzleLevel ?: 1}")
                }
            }
        }
    }
}
