/*
 * Holds the user's game stats as a StateFlow fed by the repository and applies each game action
 * (coins, spins, scratches, extra lives, puzzle levels, daily reward) by copying the current stats
 * and saving the copy back. Every action reads latestStats, which prefers the last value this
 * ViewModel saved over the flow's value, so quick successive actions compound. Each coin grant is
 * capped so that dailyCoinsEarned never exceeds 200. At creation, the first emitted stats are
 * passed to the repository's daily-limit check.
 */
package com.example.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.UserStats
import com.example.data.UserStatsRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class MainViewModel(private val repository: UserStatsRepository) : ViewModel() {

    /**
     * The flow starts as null and keeps its upstream for 5 seconds after the last subscriber
     * leaves; every action treats null as no stats yet and does nothing.
     */
    val userStats: StateFlow<UserStats?> = repository.userStats
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // The stats last written, read until Room emits them, so that updates made back to back build on each other
    private var written: UserStats? = null
    /**
     * This is evaluated on each access; since written is never set back to null, once any save has
     * run the flow's value is no longer consulted here.
     */
    private val latestStats get() = written ?: userStats.value

    private suspend fun save(stats: UserStats) {
        // written is set before the suspending write, so a coroutine that runs while the write is
        // in progress already builds on the new value.
        written = stats
        repository.updateStats(stats)
    }

    init {
        viewModelScope.launch {
            // first() suspends until the repository emits real stats, rather than taking the
            // StateFlow's initial null.
            val initial = repository.userStats.first()
            repository.checkAndResetDailyLimits(initial)
        }
    }

    fun addCoins(amount: Int, onLimitReached: () -> Unit = {}) {
        viewModelScope.launch {
            val current = latestStats ?: return@launch
            // Coins earned per day are capped
            val limit = 200
            if (current.dailyCoinsEarned >= limit) {
                onLimitReached()
                return@launch
            }
            
            // Clamps the grant to the room left under the cap: with 190 earned today and amount
            // 30, only 10 is added, bringing the total to 200, so the next call hits the limit
            // branch.
            val actualAddition = if (amount > (limit - current.dailyCoinsEarned)) {
                limit - current.dailyCoinsEarned
            } else {
                amount
            }
            
            val updated = current.copy(
                coins = current.coins + actualAddition,
                dailyCoinsEarned = current.dailyCoinsEarned + actualAddition
            )
            save(updated)
        }
    }

    fun useSpin(onSuccess: () -> Unit, onFail: () -> Unit) {
        // The spin check runs synchronously in the caller, so onFail fires at once, while
        // onSuccess fires only after the save completes in the coroutine.
        val current = latestStats ?: return
        if (current.spinsLeft > 0) {
            viewModelScope.launch {
                save(current.copy(spinsLeft = current.spinsLeft - 1))
                onSuccess()
            }
        } else {
            onFail()
        }
    }

    fun addSpin() {
        viewModelScope.launch {
            val current = latestStats ?: return@launch
            save(current.copy(spinsLeft = current.spinsLeft + 1))
        }
    }

    fun addExtraLife() {
        viewModelScope.launch {
            val current = latestStats ?: return@launch
            save(current.copy(extraLives = current.extraLives + 1))
        }
    }

    fun useScratch(onSuccess: () -> Unit, onFail: () -> Unit) {
        val current = latestStats ?: return
        if (current.scratchesLeft > 0) {
            viewModelScope.launch {
                save(current.copy(scratchesLeft = current.scratchesLeft - 1))
                onSuccess()
            }
        } else {
            onFail()
        }
    }

    fun addScratch() {
        viewModelScope.launch {
            val current = latestStats ?: return@launch
            save(current.copy(scratchesLeft = current.scratchesLeft + 1))
        }
    }

    fun completePuzzleLevelAction(onLimitReached: () -> Unit = {}) {
        viewModelScope.launch {
            val current = latestStats ?: return@launch
            val limit = 200
            val reward = 20
            val actualAddition: Int
            
            // The level still advances when the daily coin limit is reached, just without coins
            if (current.dailyCoinsEarned >= limit) {
                onLimitReached()
                actualAddition = 0
            } else {
                // Same clamp as addCoins: with 185 earned today, the reward of 20 becomes 15.
                actualAddition = if (reward > (limit - current.dailyCoinsEarned)) {
                    limit - current.dailyCoinsEarned
                } else {
                    reward
                }
            }

            val nextLevel = current.puzzleLevel + 1
            val updated = current.copy(
                coins = current.coins + actualAddition,
                puzzleLevel = nextLevel,
                dailyCoinsEarned = current.dailyCoinsEarned + actualAddition
            )
            save(updated)
        }
    }

    fun canClaimDailyReward(): Boolean {
        val current = latestStats ?: return false
        // Today is formatted as yyyy-MM-dd and compared as text with the stored date, so the
        // reward is claimable whenever the strings differ.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        return current.lastDailyRewardDate != today
    }

    fun claimDailyReward(onResult: (Boolean, Int, String) -> Unit) {
        // The date is captured when the method is called, before the coroutine starts.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        viewModelScope.launch {
            val current = latestStats ?: return@launch
            if (current.lastDailyRewardDate == today) {
                onResult(false, 0, "Already claimed today!")
                return@launch
            }

            // Days 1 to 7 map to the listed amounts, and any other day value gives 100.
            val reward = when (current.dailyRewardDay) {
                1 -> 10
                2 -> 15
                3 -> 20
                4 -> 25
                5 -> 30
                6 -> 40
                7 -> 50
                else -> 100
            }

            // Day 7 or higher wraps to 1, so the streak cycles through seven days.
            val nextDay = if (current.dailyRewardDay >= 7) 1 else current.dailyRewardDay + 1
            val limit = 200
            val remainingLimit = limit - current.dailyCoinsEarned
            var actualReward = reward

            // Limit reached: the streak still advances and the day counts as claimed
            if (current.dailyCoinsEarned >= limit) {
                // Here onResult is called before the save, whereas the normal path saves first and
                // then reports.
                onResult(true, 0, "Daily Coin Limit Reached!")
                val now = current.copy(dailyRewardDay = nextDay, lastDailyRewardDate = today)
                save(now)
                return@launch
            }

            // With 180 earned today, a day-3 reward of 20 is granted in full, but with 190 earned
            // it is cut to 10.
            if (actualReward > remainingLimit) {
                actualReward = remainingLimit
            }

            val updated = current.copy(
                coins = current.coins + actualReward,
                dailyRewardDay = nextDay,
                lastDailyRewardDate = today,
                dailyCoinsEarned = current.dailyCoinsEarned + actualReward
            )
            save(updated)
            onResult(true, actualReward, "Claimed $actualReward Coins successfully!")
        }
    }
}
