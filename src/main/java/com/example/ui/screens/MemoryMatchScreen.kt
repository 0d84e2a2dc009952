/*
 * Runs a sixteen-card memory game in which eight icons each appear twice in a shuffled
 * four-by-four grid, with the board kept in remembered Compose state rather than in the view
 * model. A tap flips a card, the second tap of a turn calls checkMatch, and a match marks both
 * cards in matchedArray while a miss hands the pair to FlipBackUnmatchedPair in a coroutine. A
 * LaunchedEffect keyed on the matched count detects a full board, pays 50 coins through
 * MainViewModel, advances the puzzle level and may show an interstitial. MemoryCard draws each
 * card with a Y-axis flip whose midpoint decides which face shows.
 */
package com.example.ui.screens

import android.app.Activity
import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Cake
import androidx.compose.material.icons.filled.CarRepair
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.QuestionMark
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ads.AdHelper
import com.example.viewmodel.MainViewModel
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MemoryMatchScreen(viewModel: MainViewModel, onNavigateBack: () -> Unit) {
    val userStats by viewModel.userStats.collectAsStateWithLifecycle()
    // The cast throws ClassCastException if the hosting context is not an Activity; this Activity
    // is later passed to the Toast and to AdHelper.showInterstitial.
    val context = LocalContext.current as Activity
    
    // Generate 8 pairs of icons
    val iconList = listOf(
        Icons.Default.Star, Icons.Default.Favorite,
        Icons.Default.Face, Icons.Default.Cake,
        Icons.Default.Build, Icons.Default.Pets,
        Icons.Default.AcUnit, Icons.Default.CarRepair
    )
    
    // Remembered so the shuffle happens once per entry into the composition; positions 0 to 15
    // then keep the same icon for the whole game, and each icon sits at exactly two positions.
    val cardItems = remember { (iconList + iconList).shuffled() }
    // Face-up flags for the 16 positions, indexed like cardItems; the match branch of checkMatch
    // leaves both cards true here as well as in matchedArray.
    val flippedArray = remember { mutableStateListOf(*Array(16) { false }) }
    val matchedArray = remember { mutableStateListOf(*Array(16) { false }) }
    
    // Kept as a MutableState holder, not only a delegated var, so the holder itself can be passed
    // to FlipBackUnmatchedPair; null means no card of the current turn has been turned yet.
    val firstFlippedState = remember { mutableStateOf<Int?>(null) }
    var firstFlippedIndex by firstFlippedState
    val secondFlippedState = remember { mutableStateOf<Int?>(null) }
    var secondFlippedIndex by secondFlippedState

    val coroutineScope = rememberCoroutineScope()

    // While true, every card tap is ignored; checkMatch sets it before judging, so a third card
    // cannot be turned while a pair is being judged.
    val isProcessingState = remember { mutableStateOf(false) }
    var isProcessing by isProcessingState
    // Swaps the grid for the win panel once the effect below sees all 16 positions matched.
    var gameCompleted by remember { mutableStateOf(false) }

    // Judges the pair formed by firstFlippedIndex and currentIndex; callers must set
    // firstFlippedIndex first, or the !! below throws. The two copies of a pair compare equal
    // because both are the same entry from iconList.
    fun checkMatch(currentIndex: Int) {
        isProcessing = true
        val firstIdx = firstFlippedIndex!!
        if (cardItems[firstIdx] == cardItems[currentIndex]) {
            matchedArray[firstIdx] = true
            matchedArray[currentIndex] = true
            firstFlippedIndex = null
            secondFlippedIndex = null
            isProcessing = false
        } else {
            // On a miss, isProcessing stays true here and the two indices and state holders go to
            // FlipBackUnmatchedPair as the coroutine body, so that work runs outside the click
            // handler.
            coroutineScope.launch(
                block = FlipBackUnmatchedPair(
                    flippedArray, firstIdx, currentIndex,
                    firstFlippedState, secondFlippedState, isProcessingState
                )
            )
        }
    }

    // Reading the count during composition makes it the effect key: the effect restarts each time
    // a pair is matched, taking the values 0, 2, 4 and so on up to 16.
    val matchedCount = matchedArray.count { it }
    LaunchedEffect(matchedCount) {
        // Re-reading matchedArray means only the eighth match, which brings the count to 16,
        // reaches the reward path.
        if (matchedArray.count { it } == 16) {
            gameCompleted = true
            var reachedLimitMsg = ""
            // The callback only writes reachedLimitMsg; the toast below shows only if addCoins has
            // invoked it by the time the next line runs.
            viewModel.addCoins(50) { reachedLimitMsg = " (Daily Limit Reached)" }
            if (reachedLimitMsg.isNotEmpty()) {
                Toast.makeText(context, "Daily Coin Limit Reached", Toast.LENGTH_SHORT).show()
            }
            viewModel.completePuzzleLevelAction()
            // Show an interstitial on every 3rd puzzle level
            val pLevel = userStats?.puzzleLevel ?: 1
            if (pLevel % 3 == 0) {
                AdHelper.showInterstitial(context) {}
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Visual Memory Match") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    Card(
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = androidx.compose.material3.MaterialTheme.colorScheme.tertiaryContainer),
                        modifier = Modifier.padding(end = 16.dp)
                    ) {
                        // Shows 0 until userStats has loaded.
                        Text(
                            text = "Coins: ${userStats?.coins ?: 0}",
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Text(
                text = "Find all pairs!",
                style = androidx.compose.material3.MaterialTheme.typography.headlineMedium,
                color = androidx.compose.material3.MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(16.dp))

            if (gameCompleted) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "You Won! +50 Coins",
                        style = androidx.compose.material3.MaterialTheme.typography.titleLarge,
                        color = Color.Green
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    Button(onClick = { onNavigateBack() }) {
                        Text("Return Dashboard")
                    }
                }
            } else {
                // Four fixed columns over 16 items lay the cards out as a four-by-four board, with
                // 60dp of padding below the last row.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    contentPadding = PaddingValues(bottom = 60.dp)
                ) {
                    // isFlipped counts matched cards as face up, so they stay showing after their
                    // turn ends.
                    items(16) { index ->
                        val isFlipped = flippedArray[index] || matchedArray[index]
                        val isMatched = matchedArray[index]
                        
                        // A tap counts only when no pair is being judged and the card is face down
                        // and unmatched; isFlipped and isProcessing are read as they were when
                        // this item was last composed.
                        MemoryCard(
                            icon = cardItems[index],
                            isFlipped = isFlipped,
                            isMatched = isMatched,
                            onClick = {
                                if (!isProcessing && !isFlipped && !matchedArray[index]) {
                                    flippedArray[index] = true
                                    // The first tap of a turn records its index; the second, say
                                    // on index 7 after index 3, stores 7 as second and calls
                                    // checkMatch(7), which compares cardItems[3] with
                                    // cardItems[7].
                                    if (firstFlippedIndex == null) {
                                        firstFlippedIndex = index
                                    } else {
                                        secondFlippedIndex = index
                                        checkMatch(index)
                                    }
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders one card and flips it in place; it accepts every tap and leaves all gating to onClick.
 * The container colour switches at once with isFlipped, while the icon switches only at the
 * rotation midpoint.
 */
@Composable
fun MemoryCard(icon: androidx.compose.ui.graphics.vector.ImageVector, isFlipped: Boolean, isMatched: Boolean, onClick: () -> Unit) {
    // Animates between 0 and 180 degrees over 500 ms whenever isFlipped changes, so a card turning
    // face up passes 90 degrees partway through.
    val rotation by animateFloatAsState(
        targetValue = if (isFlipped) 180f else 0f,
        animationSpec = androidx.compose.animation.core.tween(500)
    )

    Card(
        modifier = Modifier
            .padding(4.dp)
            .aspectRatio(1f)
            .clickable(onClick = { onClick() })
            .graphicsLayer {
                rotationY = rotation
                // Scaling the camera distance by density keeps the perspective of the flip similar
                // across screen densities.
                cameraDistance = 8f * density
            }
            .alpha(if (isMatched) 0.6f else 1f),
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = if (isMatched) 0.dp else 4.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isFlipped) androidx.compose.material3.MaterialTheme.colorScheme.primaryContainer else androidx.compose.material3.MaterialTheme.colorScheme.secondary
        )
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Past 90 degrees the card's back faces the viewer, so the face icon replaces the
            // question mark from there on.
            if (rotation > 90f) {
                // The extra 180-degree turn undoes the mirroring caused by the card's own
                // rotation, so the icon reads the right way round.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier
                        .size(40.dp)
                        .graphicsLayer { rotationY = 180f },
                    tint = androidx.compose.material3.MaterialTheme.colorScheme.primary
                )
            } else {
                Icon(
                    imageVector = Icons.Default.QuestionMark,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = androidx.compose.material3.MaterialTheme.colorScheme.onSecondary
                )
            }
        }
    }
}
