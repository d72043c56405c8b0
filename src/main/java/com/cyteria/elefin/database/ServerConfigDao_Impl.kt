/*
 * Implements ServerConfigDao over the server_configs table with Room's connection API. Single-row
 * reads go through querySingle and parameterised writes through execute. Each of them prepares one
 * statement on a connection from performSuspending and closes it in finally. Entity inserts,
 * updates and deletes go through three adapters, and the insert and update adapters share their
 * binding of columns 2 to 12 through bindColumns. readEntity turns every row into an entity, and
 * getAllConfigs is the only reactive query: its Flow re-runs when server_configs is written
 * through this database.
 */
package com.cyteria.elefin.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

// Written by hand in the shape Room 2.7's KSP processor generates (no annotation processor runs in this build).
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class ServerConfigDao_Impl(
  __db: RoomDatabase,
) : ServerConfigDao {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfServerConfigEntity: EntityInsertAdapter<ServerConfigEntity> =
      object : EntityInsertAdapter<ServerConfigEntity>() {
    // nullif(?, 0) turns an id of 0 into NULL, so an unsaved entity is inserted without an id of
    // its own. With OR REPLACE, a row that clashes on a key is replaced instead of failing.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `server_configs` (`id`,`server_name`,`server_url`,`server_type`,`access_token`,`user_id`,`username`,`password`,`device_id`,`is_default`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: ServerConfigEntity) {
      // Bound even when it is 0; the SQL's nullif turns that case into NULL.
      statement.bindLong(1, entity.id)
      bindColumns(statement, entity)
    }
  }

  private val __deleteAdapterOfServerConfigEntity: EntityDeleteOrUpdateAdapter<ServerConfigEntity> =
      object : EntityDeleteOrUpdateAdapter<ServerConfigEntity>() {
    protected override fun createQuery(): String = "DELETE FROM `server_configs` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ServerConfigEntity) {
      statement.bindLong(1, entity.id)
    }
  }

  private val __updateAdapterOfServerConfigEntity: EntityDeleteOrUpdateAdapter<ServerConfigEntity> =
      object : EntityDeleteOrUpdateAdapter<ServerConfigEntity>() {
    // OR ABORT makes a conflicting update throw and undo this statement instead of replacing rows.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `server_configs` SET `id` = ?,`server_name` = ?,`server_url` = ?,`server_type` = ?,`access_token` = ?,`user_id` = ?,`username` = ?,`password` = ?,`device_id` = ?,`is_default` = ?,`created_at` = ?,`updated_at` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ServerConfigEntity) {
      statement.bindLong(1, entity.id)
      bindColumns(statement, entity)
      // The WHERE parameter: the row is matched by the entity's own id, the same value written to
      // column 1, so the update cannot move a row to a new id.
      statement.bindLong(13, entity.id)
    }
  }

  /** Binds columns 2 to 12, shared by the insert and the update. */
  private fun bindColumns(statement: SQLiteStatement, entity: ServerConfigEntity) {
    // Indices must follow both SQL column lists. Reordering the columns in either query without
    // changing these lines would write values into the wrong columns.
    statement.bindText(2, entity.serverName)
    statement.bindText(3, entity.serverUrl)
    statement.bindText(4, entity.serverType)
    statement.bindText(5, entity.accessToken)
    statement.bindText(6, entity.userId)
    statement.bindText(7, entity.username)
    statement.bindText(8, entity.password)
    statement.bindText(9, entity.deviceId)
    // SQLite has no boolean type, so the flag is stored as 1 or 0, which the is_default = 1
    // queries depend on.
    statement.bindLong(10, if (entity.isDefault) 1L else 0L)
    statement.bindLong(11, entity.createdAt)
    statement.bindLong(12, entity.updatedAt)
  }

  public override fun getAllConfigs(): Flow<List<ServerConfigEntity>> {
    // Default first, because 1 sorts before 0 in DESC, then by name. For example, rows (B,0),
    // (A,0), (C,1) come out as C, A, B.
    val _sql: String = "SELECT * FROM server_configs ORDER BY is_default DESC, server_name ASC"
    // false means the query runs outside a transaction. The table list tells Room which writes
    // re-run the query and emit a new list.
    return createFlow(__db, false, arrayOf("server_configs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<ServerConfigEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(readEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empty bind: the SQL has no parameters. If several rows carry the flag, LIMIT 1 returns one of
   * them, and which one is unspecified.
   */
  public override suspend fun getDefaultConfig(): ServerConfigEntity? =
      querySingle("SELECT * FROM server_configs WHERE is_default = 1 LIMIT 1") { }

  /**
   * No LIMIT is needed here: querySingle steps once and reads only the first row.
   */
  public override suspend fun getConfigById(id: Long): ServerConfigEntity? =
      querySingle("SELECT * FROM server_configs WHERE id = ?") { it.bindLong(1, id) }

  public override suspend fun getConfigByServerUrl(serverUrl: String): ServerConfigEntity? =
      querySingle("SELECT * FROM server_configs WHERE server_url = ? LIMIT 1") { it.bindText(1, serverUrl) }

  /**
   * Read-only and outside a transaction (the second and third arguments). The bind lambda fills
   * the statement's parameters before the first step.
   */
  private suspend fun querySingle(_sql: String, bind: (SQLiteStatement) -> Unit): ServerConfigEntity? =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bind(_stmt)
      // One step only: no match gives null, and any further matches are ignored.
      if (_stmt.step()) readEntity(_stmt) else null
    } finally {
      _stmt.close()
    }
  }

  /**
   * Runs in a write transaction and returns the row id SQLite gives the inserted row.
   */
  public override suspend fun insertConfig(config: ServerConfigEntity): Long =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfServerConfigEntity.insertAndReturnId(_connection, config)
  }

  public override suspend fun updateConfig(config: ServerConfigEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfServerConfigEntity.handle(_connection, config)
    // The changed-row count from handle is dropped, so updating an id that does not exist changes
    // nothing and reports nothing.
    Unit
  }

  public override suspend fun deleteConfig(config: ServerConfigEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfServerConfigEntity.handle(_connection, config)
    Unit
  }

  /**
   * Deletes by id without needing an entity; an unknown id changes nothing.
   */
  public override suspend fun deleteConfigById(id: Long): Unit =
      execute("DELETE FROM server_configs WHERE id = ?") { it.bindLong(1, id) }

  /**
   * Clears the flag on every row. setDefaultConfig sets it on one row and leaves the others alone,
   * so calling these two in this order leaves exactly one default.
   */
  public override suspend fun clearDefaultConfig(): Unit =
      execute("UPDATE server_configs SET is_default = 0") { }

  public override suspend fun setDefaultConfig(id: Long): Unit =
      execute("UPDATE server_configs SET is_default = 1 WHERE id = ?") { it.bindLong(1, id) }

  private suspend fun execute(_sql: String, bind: (SQLiteStatement) -> Unit): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bind(_stmt)
      // A single step runs the UPDATE or DELETE to completion; its Boolean result is ignored.
      _stmt.step()
      Unit
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun getConfigCount(): Int =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT COUNT(*) FROM server_configs")
    try {
      // COUNT(*) always yields one row, so the else branch is not reached in practice; the long
      // count is narrowed to Int.
      if (_stmt.step()) _stmt.getLong(0).toInt() else 0
    } finally {
      _stmt.close()
    }
  }

  /**
   * Columns are looked up by name for every row, so the column order of SELECT * does not matter,
   * while a missing column throws. Any non-zero is_default reads as true.
   */
  private fun readEntity(_stmt: SQLiteStatement): ServerConfigEntity = ServerConfigEntity(
    id = _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")),
    serverName = _stmt.getText(getColumnIndexOrThrow(_stmt, "server_name")),
    serverUrl = _stmt.getText(getColumnIndexOrThrow(_stmt, "server_url")),
    serverType = _stmt.getText(getColumnIndexOrThrow(_stmt, "server_type")),
    accessToken = _stmt.getText(getColumnIndexOrThrow(_stmt, "access_token")),
    userId = _stmt.getText(getColumnIndexOrThrow(_stmt, "user_id")),
    username = _stmt.getText(getColumnIndexOrThrow(_stmt, "username")),
    password = _stmt.getText(getColumnIndexOrThrow(_stmt, "password")),
    deviceId = _stmt.getText(getColumnIndexOrThrow(_stmt, "device_id")),
    isDefault = _stmt.getLong(getColumnIndexOrThrow(_stmt, "is_default")).toInt() != 0,
    createdAt = _stmt.getLong(getColumnIndexOrThrow(_stmt, "created_at")),
    updatedAt = _stmt.getLong(getColumnIndexOrThrow(_stmt, "updated_at")),
  )

  /**
   * No type converters are needed: every column maps to a plain long or text value.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
