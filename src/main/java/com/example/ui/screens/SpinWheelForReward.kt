/*
 * Spins a reward wheel as a suspend function that takes a coroutine scope. It picks a random
 * segment and animates the shared rotation so that segment's center ends at 270°. After a pause it
 * applies the matching reward through the view model and writes a message to the result text, and
 * it lowers the spinning flag only after that.
 */
package com.example.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import com.example.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.random.Random

internal class SpinWheelForReward(
    private val rewards: List<String>,
    private val rotationAngle: Animatable<Float, AnimationVector1D>,
    private val viewModel: MainViewModel,
    private val resultTextState: MutableState<String>,
    private val isSpinningState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Each index is equally likely, and an empty rewards list leaves the range empty, so
        // random throws.
        val randomStop = (0 until rewards.size).random(Random)
        val currentRotation = rotationAngle.value % 360f
        val sweep = 360f / rewards.size
        // For 6 rewards the sweep is 60°, so index 2 gives 270 − 120 − 30 = 120°, and index 5
        // gives −60°, which the next line folds to 300°.
        val targetSegmentCenter = 270f - (randomStop * sweep) - (sweep / 2f)
        val normalizedTarget = (targetSegmentCenter % 360f + 360f) % 360f
        val nextSpins = 1080f
        // Subtracting the current angle mod 360 lands exactly on the target. For a non-negative
        // angle the wheel turns forward more than 720° and less than 1440°. For example, value 400
        // (current 40) aiming at 120 gives 1560, which is 120 mod 360.
        val finalRotation = rotationAngle.value + nextSpins + (normalizedTarget - currentRotation)

        rotationAngle.animateTo(
                targetValue = finalRotation,
                animationSpec = tween(durationMillis = 3000, easing = FastOutSlowInEasing)
        )

        delay(500L)

        // Apply the reward the wheel stopped on
        val wonReward = rewards[randomStop]
        // A reward string that matches no branch leaves the result text unchanged.
        when (wonReward) {
            "10 Coins" -> {
                viewModel.addCoins(10) {
                    resultTextState.value = "Daily Coin Limit Reached"
                }
                // This guard sees the limit message only if addCoins ran the callback before
                // returning.
                if (resultTextState.value != "Daily Coin Limit Reached") {
                    resultTextState.value = "You Won 10 Coins"
                }
            }
            "5 Coins" -> {
                viewModel.addCoins(5) {
                    resultTextState.value = "Daily Coin Limit Reached"
                }
                if (resultTextState.value != "Daily Coin Limit Reached") {
                    resultTextState.value = "You Won 5 Coins"
                }
            }
            "1 Coin" -> {
                viewModel.addCoins(1) {
                    resultTextState.value = "Daily Coin Limit Reached"
                }
                if (resultTextState.value != "Daily Coin Limit Reached") {
                    resultTextState.value = "You Won 1 Coin"
                }
            }
            "0 Coins" -> {
                resultTextState.value = "Better Luck Next Time"
            }
            "Try Again" -> {
                viewModel.addSpin()
                resultTextState.value = "You Got A Free Retry"
            }
            "Extra Life" -> {
                viewModel.addExtraLife()
                resultTextState.value = "You Won Extra Life"
            }
        }

        isSpinningState.value = false
    }
}
