/*
 * Defines the single-row table of a user's game counters. The defaults give a fresh row with 5
 * spins, 3 scratches, level 1 and no coins.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_stats")
data class UserStats(
    @PrimaryKey val id: Int = 1, // Single user row
    val coins: Int = 0,
    val spinsLeft: Int = 5,
    val scratchesLeft: Int = 3,
    val puzzleLevel: Int = 1,
    val lastResetDate: String = "",
    val dailyRewardDay: Int = 1,
    val lastDailyRewardDate: String = "",
    val dailyCoinsEarned: Int = 0,
    val extraLives: Int = 0
)
