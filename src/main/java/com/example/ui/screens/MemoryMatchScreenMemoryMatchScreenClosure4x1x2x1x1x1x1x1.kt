package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class MemoryMatchScreenMemoryMatchScreenClosure4x1x2x1x1x1x1x1(
    private val flippedState: SnapshotStateList<Boolean>,
    private val first: Int,
    private val second: Int,
    private val tempFlippedFisrtDelegate: MutableState<Int?>,
    private val tempFlippedSecondDelegate: MutableState<Int?>,
    private val isCheckingDelegate: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Wait, then flip both cards back and clear the pending selection
        delay(1000L)
        flippedState[first] = false
        flippedState[second] = false
        tempFlippedFisrtDelegate.value = null
        tempFlippedSecondDelegate.value = null
        isCheckingDelegate.value = false
    }
}
