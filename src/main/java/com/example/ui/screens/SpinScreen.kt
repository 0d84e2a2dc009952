/*
 * Shows a lucky-spin wheel of six reward slices and the user's coin and spin counts, which come
 * from MainViewModel's userStats flow. Pressing the spin button first asks the view model to
 * charge a spin through useSpin. Only on success does it launch SpinWheelForReward, which receives
 * the reward list, the shared rotation Animatable, the view model and the result and spinning
 * state holders. When no spins are left, the button slot instead offers a rewarded ad whose reward
 * adds a spin.
 */
package com.example.ui.screens

import android.app.Activity
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Star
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ads.AdHelper
import com.example.viewmodel.MainViewModel
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlin.math.cos
import kotlin.math.sin

/**
 * The opt-in is required because the composable uses the Material 3 TopAppBar, which is marked
 * experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SpinScreen(
    viewModel: MainViewModel,
    onNavigateBack: () -> Unit
) {
    // Collection pauses while the lifecycle is below STARTED; stats may be null, and every read
    // below falls back to 0.
    val stats by viewModel.userStats.collectAsStateWithLifecycle()
    // This cast requires a context that is itself an Activity; any other context type throws
    // ClassCastException here.
    val context = LocalContext.current as Activity

    // The MutableState holder is kept separately from the delegate so SpinWheelForReward can write
    // the result from its coroutine.
    val resultTextState = remember { mutableStateOf("") }
    var resultText by resultTextState
    // Each reward is paired by index with a colour in the list below, so colours must have at
    // least as many entries as rewards.
    val rewards = listOf("0 Coins", "1 Coin", "5 Coins", "10 Coins", "Extra Life", "Try Again")
    val colors = listOf(
        Color(0xFFE53935), Color(0xFF1E88E5), Color(0xFF43A047),
        Color(0xFFFDD835), Color(0xFF8E24AA), Color(0xFFF4511E)
    )

    // This holder is also handed to SpinWheelForReward, which is then the only code that clears
    // the flag after a successful charge.
    val isSpinningState = remember { mutableStateOf(false) }
    var isSpinning by isSpinningState
    // The Animatable is remembered, so the wheel angle survives recomposition; reading its value
    // inside rotate redraws the wheel on every animation frame.
    val rotationAngle = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Daily Lucky Spin", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Go Back")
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
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                text = "Spins Left: ${stats?.spinsLeft ?: 0}",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(32.dp))

            // With TopCenter alignment and a -20dp offset, the 40dp star sits half above the
            // wheel's top edge and stays fixed while only the Canvas rotates.
            Box(contentAlignment = Alignment.TopCenter) {
                Canvas(
                    modifier = Modifier
                        .size(250.dp)
                        .rotate(rotationAngle.value)
                ) {
                    // With six rewards, each slice sweeps 60 degrees; drawArc measures from the 3
                    // o'clock direction and turns clockwise.
                    val sweepAngle = 360f / rewards.size
                    val paintText = android.graphics.Paint().apply {
                        color = android.graphics.Color.WHITE
                        textSize = 36f
                        textAlign = android.graphics.Paint.Align.CENTER
                        isFakeBoldText = true
                    }

                    // For slice 0 on a 750px canvas, the midpoint angle is 30 degrees and the
                    // radius is 250, so the label lands at about (591.5, 500).
                    rewards.forEachIndexed { index, reward ->
                        drawArc(
                            color = colors[index],
                            startAngle = index * sweepAngle,
                            sweepAngle = sweepAngle,
                            useCenter = true,
                            size = size
                        )

                        // Draw text at the slice midpoint
                        val angleRad = Math.toRadians((index * sweepAngle + sweepAngle / 2).toDouble())
                        val radius = size.width / 3f
                        val x = size.width / 2f + radius * cos(angleRad).toFloat()
                        val y = size.height / 2f + radius * sin(angleRad).toFloat()

                        // Saving and restoring the native canvas keeps each label's translate and
                        // rotate from carrying over into the next slice or the pivot circle.
                        drawContext.canvas.nativeCanvas.save()
                        drawContext.canvas.nativeCanvas.translate(x, y)
                        // Adding 90 degrees to the slice's mid-angle makes the label run across
                        // the slice, perpendicular to its radius.
                        drawContext.canvas.nativeCanvas.rotate(index * sweepAngle + sweepAngle / 2 + 90f)
                        drawContext.canvas.nativeCanvas.drawText(reward, 0f, 0f, paintText)
                        drawContext.canvas.nativeCanvas.restore()
                    }

                    // Central pivot
                    drawCircle(
                        color = Color.White,
                        radius = 30.dp.toPx(),
                        center = Offset(size.width / 2f, size.height / 2f)
                    )
                }

                // Static marker indicator
                Icon(
                    imageVector = Icons.Default.Star,
                    contentDescription = null,
                    modifier = Modifier
                        .size(40.dp)
                        .offset(y = (-20).dp),
                    tint = Color.Black
                )
            }

            Spacer(modifier = Modifier.height(32.dp))

            // The result is hidden during a spin, and tapping spin also clears it, so an old
            // message never shows beside a new spin.
            if (resultText.isNotEmpty() && !isSpinning) {
                Text(
                    text = resultText,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary
                )
                Spacer(modifier = Modifier.height(16.dp))
            }

            // Null stats count as zero spins, so the ad button shows until stats arrive.
            val canSpin = (stats?.spinsLeft ?: 0) > 0

            if (canSpin) {
                // The early return blocks a second tap that lands before recomposition has
                // disabled the button. isSpinning is raised before useSpin is called, so the
                // button stays locked while the charge is pending. On failure, the flag is lowered
                // again so the user can retry.
                Button(
                    onClick = {
                        if (isSpinning) return@Button
                        isSpinning = true
                        resultText = ""

                        viewModel.useSpin(
                            onSuccess = {
                                // Not cancelled when the screen is left, so the charged spin is still paid
                                scope.launch(
                                    context = NonCancellable,
                                    block = SpinWheelForReward(
                                        rewards, rotationAngle, viewModel, resultTextState, isSpinningState
                                    )
                                )
                            },
                            onFail = {
                                resultText = "Error starting spin."
                                isSpinning = false
                            }
                        )
                    },
                    enabled = !isSpinning,
                    modifier = Modifier
                        .height(50.dp)
                        .width(150.dp)
                ) {
                    Text("SPIN NOW", fontWeight = FontWeight.Bold)
                }
            } else {
                // When the reward callback runs, addSpin raises spinsLeft through the stats flow.
                // canSpin then becomes true and this button is swapped back for SPIN NOW.
                // Dismissing the ad does nothing, so the screen stays as it is.
                Button(
                    onClick = {
                        AdHelper.showRewarded(
                            activity = context,
                            onRewardEarned = {
                                viewModel.addSpin()
                                resultText = "Earned 1 Extra Spin!"
                            },
                            onAdDismissed = {}
                        )
                    },
                    modifier = Modifier.height(50.dp)
                ) {
                    Text("WATCH AD FOR EXTRA SPIN")
                }
            }
        }
    }
}
