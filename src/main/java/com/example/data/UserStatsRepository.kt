/*
 * Exposes stored user stats as a flow, substituting a default UserStats when the DAO emits null,
 * and restores daily spins and scratches once per calendar day before saving.
 */
package com.example.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UserStatsRepository(private val dao: UserStatsDao) {
    val userStats: Flow<UserStats> = dao.getUserStats().map { it ?: UserStats() }

    private fun getCurrentDateString(): String {
        // Uses the default time zone, so the day rolls over at local midnight.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return sdf.format(Date())
    }

    suspend fun checkAndResetDailyLimits(currentStats: UserStats): UserStats {
        val today = getCurrentDateString()
        // Any stored date differing from today, including a later one, triggers the reset.
        if (currentStats.lastResetDate != today) {
            val newStats = currentStats.copy(
                spinsLeft = 5,
                scratchesLeft = 3,
                lastResetDate = today,
                dailyCoinsEarned = 0
            )
            dao.insertUserStats(newStats)
            return newStats
        }
        return currentStats
    }

    suspend fun updateStats(stats: UserStats) {
        dao.insertUserStats(stats)
    }
}
