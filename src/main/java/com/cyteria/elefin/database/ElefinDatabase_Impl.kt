/*
 * Concrete Room database behind ElefinDatabase, built around an open delegate that creates, drops
 * and checks the server_configs table. On open it starts the invalidation tracker, which watches
 * only that table. onValidateSchema compares the live table with the expected column layout and
 * reports any mismatch with both descriptions. The DAO is created lazily on first request and
 * bound to this database instance. There are no type converters of its own, no auto-migrations and
 * no views.
 */
package com.cyteria.elefin.database

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class ElefinDatabase_Impl : ElefinDatabase() {
  /**
   * The default lazy is synchronized, so concurrent first calls to serverConfigDao() share one
   * ServerConfigDao_Impl, which is then reused.
   */
  private val _serverConfigDao: Lazy<ServerConfigDao> = lazy {
    ServerConfigDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 matches the @Database version, and the first string must equal the identity hash
    // that createAllTables writes into room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "591f3fcab1d53f11826e844ae459a5f5", "45dc2df902c892f295fdc33e2827fe25") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // These columns and their NOT NULL constraints must stay in step with ServerConfigEntity
        // and with the expected columns in onValidateSchema, or validation fails on open.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `server_configs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `server_name` TEXT NOT NULL, `server_url` TEXT NOT NULL, `server_type` TEXT NOT NULL, `access_token` TEXT NOT NULL, `user_id` TEXT NOT NULL, `username` TEXT NOT NULL, `password` TEXT NOT NULL, `device_id` TEXT NOT NULL, `is_default` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The hash always lives in row 42, and INSERT OR REPLACE keeps a single row there however
        // often creation runs.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '591f3fcab1d53f11826e844ae459a5f5')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the entity table is dropped; room_master_table is left in place.
        connection.execSQL("DROP TABLE IF EXISTS `server_configs`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Tracking starts on every open, so Flow queries such as getAllConfigs emit again after
        // writes to server_configs.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Runs before any migration to clear FTS sync triggers, although server_configs itself is
        // not an FTS table.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsServerConfigs: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, declared type, notNull, primary-key position (1 for id, 0 for
        // every other column), default value and the created-from marker.
        _columnsServerConfigs.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsServerConfigs.put("server_name", TableInfo.Column("server_name", "TEXT", true, 0,
            null, 1))
        _columnsServerConfigs.put("server_url", TableInfo.Column("server_url", "TEXT", true, 0,
            null, 1))
        _columnsServerConfigs.put("server_type", TableInfo.Column("server_type", "TEXT", true, 0,
            null, 1))
        _columnsServerConfigs.put("access_token", TableInfo.Column("access_token", "TEXT", true, 0,
            null, 1))
        _columnsServerConfigs.put("user_id", TableInfo.Column("user_id", "TEXT", true, 0, null, 1))
        _columnsServerConfigs.put("username", TableInfo.Column("username", "TEXT", true, 0, null, 1))
        _columnsServerConfigs.put("password", TableInfo.Column("password", "TEXT", true, 0, null, 1))
        _columnsServerConfigs.put("device_id", TableInfo.Column("device_id", "TEXT", true, 0, null,
            1))
        _columnsServerConfigs.put("is_default", TableInfo.Column("is_default", "INTEGER", true, 0,
            null, 1))
        _columnsServerConfigs.put("created_at", TableInfo.Column("created_at", "INTEGER", true, 0,
            null, 1))
        _columnsServerConfigs.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysServerConfigs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesServerConfigs: MutableSet<TableInfo.Index> = mutableSetOf()
        // No foreign keys or indices are expected for server_configs.
        val _infoServerConfigs: TableInfo = TableInfo("server_configs", _columnsServerConfigs,
            _foreignKeysServerConfigs, _indicesServerConfigs)
        // Reads the columns that actually exist in server_configs from the open connection.
        val _existingServerConfigs: TableInfo = read(connection, "server_configs")
        // Any difference between the expected and live descriptions fails validation, and the
        // message prints the expected table info before the found one.
        if (!_infoServerConfigs.equals(_existingServerConfigs)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |server_configs(com.cyteria.elefin.database.ServerConfigEntity).
              | Expected:
              |""".trimMargin() + _infoServerConfigs + """
              |
              | Found:
              |""".trimMargin() + _existingServerConfigs)
        }
        // A true result with no message means the schema matches.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // There are no shadow or view tables, so writes to server_configs are the only changes that
    // notify observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "server_configs")
  }

  public override fun clearAllTables() {
    // False says the schema has no foreign keys to account for while the rows of server_configs
    // are deleted.
    super.performClear(false, "server_configs")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // The map is keyed by the DAO interface, and ServerConfigDao_Impl reports which converters it
    // needs.
    _typeConvertersMap.put(ServerConfigDao::class, ServerConfigDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // No auto-migration specs or auto-migrations are declared, so both collections are returned
    // empty.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each call returns the same lazily built instance.
   */
  public override fun serverConfigDao(): ServerConfigDao = _serverConfigDao.value
}
