package com.example.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  private val _userStatsDao: Lazy<UserStatsDao> = lazy {
    UserStatsDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3,
        "73e957479d10091081bcd5423f2b87b6", "759f3df0c691fe232f01b7669b6138bc") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_stats` (`id` INTEGER NOT NULL, `coins` INTEGER NOT NULL, `spinsLeft` INTEGER NOT NULL, `scratchesLeft` INTEGER NOT NULL, `puzzleLevel` INTEGER NOT NULL, `lastResetDate` TEXT NOT NULL, `dailyRewardDay` INTEGER NOT NULL, `lastDailyRewardDate` TEXT NOT NULL, `dailyCoinsEarned` INTEGER NOT NULL, `extraLives` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '73e957479d10091081bcd5423f2b87b6')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `user_stats`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsUserStats: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserStats.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStats.put("coins", TableInfo.Column("coins", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStats.put("spinsLeft", TableInfo.Column("spinsLeft", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStats.put("scratchesLeft", TableInfo.Column("scratchesLeft", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStats.put("puzzleLevel", TableInfo.Column("puzzleLevel", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStats.put("lastResetDate", TableInfo.Column("lastResetDate", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStats.put("dailyRewardDay", TableInfo.Column("dailyRewardDay", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStats.put("lastDailyRewardDate", TableInfo.Column("lastDailyRewardDate", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStats.put("dailyCoinsEarned", TableInfo.Column("dailyCoinsEarned", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStats.put("extraLives", TableInfo.Column("extraLives", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserStats: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserStats: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserStats: TableInfo = TableInfo("user_stats", _columnsUserStats,
            _foreignKeysUserStats, _indicesUserStats)
        val _existingUserStats: TableInfo = read(connection, "user_stats")
        if (!_infoUserStats.equals(_existingUserStats)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_stats(com.example.data.UserStats).
              | Expected:
              |""".trimMargin() + _infoUserStats + """
              |
              | Found:
              |""".trimMargin() + _existingUserStats)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_stats")
  }

  public override fun clearAllTables(): Unit = super.performClear(false, "user_stats")

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(UserStatsDao::class, UserStatsDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun userStatsDao(): UserStatsDao = _userStatsDao.value
}
