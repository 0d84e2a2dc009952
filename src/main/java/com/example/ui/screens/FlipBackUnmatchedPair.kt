/*
 * Undoes a mismatched two-card selection as a suspend function that takes a coroutine scope. After
 * a one-second pause it hides both cards in the shared flip list, clears both stored selections
 * and lowers the processing flag.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class FlipBackUnmatchedPair(
    private val flippedState: SnapshotStateList<Boolean>,
    private val first: Int,
    private val second: Int,
    private val firstFlippedState: MutableState<Int?>,
    private val secondFlippedState: MutableState<Int?>,
    private val isProcessingState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Wait, then flip both cards back and clear the pending selection
        delay(1000L)
        // Both indices must lie within flippedState, or these writes throw.
        flippedState[first] = false
        flippedState[second] = false
        firstFlippedState.value = null
        secondFlippedState.value = null
        isProcessingState.value = false
    }
}
