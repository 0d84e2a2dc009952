package com.example.data

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class UserStatsDao_Impl(
  __db: RoomDatabase,
) : UserStatsDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfUserStats: EntityInsertAdapter<UserStats>
  init {
    this.__db = __db
    this.__insertAdapterOfUserStats = object : EntityInsertAdapter<UserStats>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `user_stats` (`id`,`coins`,`spinsLeft`,`scratchesLeft`,`puzzleLevel`,`lastResetDate`,`dailyRewardDay`,`lastDailyRewardDate`,`dailyCoinsEarned`,`extraLives`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserStats) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.coins.toLong())
        statement.bindLong(3, entity.spinsLeft.toLong())
        statement.bindLong(4, entity.scratchesLeft.toLong())
        statement.bindLong(5, entity.puzzleLevel.toLong())
        statement.bindText(6, entity.lastResetDate)
        statement.bindLong(7, entity.dailyRewardDay.toLong())
        statement.bindText(8, entity.lastDailyRewardDate)
        statement.bindLong(9, entity.dailyCoinsEarned.toLong())
        statement.bindLong(10, entity.extraLives.toLong())
      }
    }
  }

  public override suspend fun insertUserStats(stats: UserStats): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfUserStats.insert(_connection, stats)
  }

  public override fun getUserStats(): Flow<UserStats?> {
    val _sql: String = "SELECT * FROM user_stats WHERE id = 1"
    return createFlow(__db, false, arrayOf("user_stats")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCoins: Int = getColumnIndexOrThrow(_stmt, "coins")
        val _columnIndexOfSpinsLeft: Int = getColumnIndexOrThrow(_stmt, "spinsLeft")
        val _columnIndexOfScratchesLeft: Int = getColumnIndexOrThrow(_stmt, "scratchesLeft")
        val _columnIndexOfPuzzleLevel: Int = getColumnIndexOrThrow(_stmt, "puzzleLevel")
        val _columnIndexOfLastResetDate: Int = getColumnIndexOrThrow(_stmt, "lastResetDate")
        val _columnIndexOfDailyRewardDay: Int = getColumnIndexOrThrow(_stmt, "dailyRewardDay")
        val _columnIndexOfLastDailyRewardDate: Int = getColumnIndexOrThrow(_stmt,
            "lastDailyRewardDate")
        val _columnIndexOfDailyCoinsEarned: Int = getColumnIndexOrThrow(_stmt, "dailyCoinsEarned")
        val _columnIndexOfExtraLives: Int = getColumnIndexOrThrow(_stmt, "extraLives")
        val _result: UserStats?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpCoins: Int
          _tmpCoins = _stmt.getLong(_columnIndexOfCoins).toInt()
          val _tmpSpinsLeft: Int
          _tmpSpinsLeft = _stmt.getLong(_columnIndexOfSpinsLeft).toInt()
          val _tmpScratchesLeft: Int
          _tmpScratchesLeft = _stmt.getLong(_columnIndexOfScratchesLeft).toInt()
          val _tmpPuzzleLevel: Int
          _tmpPuzzleLevel = _stmt.getLong(_columnIndexOfPuzzleLevel).toInt()
          val _tmpLastResetDate: String
          _tmpLastResetDate = _stmt.getText(_columnIndexOfLastResetDate)
          val _tmpDailyRewardDay: Int
          _tmpDailyRewardDay = _stmt.getLong(_columnIndexOfDailyRewardDay).toInt()
          val _tmpLastDailyRewardDate: String
          _tmpLastDailyRewardDate = _stmt.getText(_columnIndexOfLastDailyRewardDate)
          val _tmpDailyCoinsEarned: Int
          _tmpDailyCoinsEarned = _stmt.getLong(_columnIndexOfDailyCoinsEarned).toInt()
          val _tmpExtraLives: Int
          _tmpExtraLives = _stmt.getLong(_columnIndexOfExtraLives).toInt()
          _result = UserStats(_tmpId,_tmpCoins,_tmpSpinsLeft,_tmpScratchesLeft,_tmpPuzzleLevel,_tmpLastResetDate,_tmpDailyRewardDay,_tmpLastDailyRewardDate,_tmpDailyCoinsEarned,_tmpExtraLives)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
