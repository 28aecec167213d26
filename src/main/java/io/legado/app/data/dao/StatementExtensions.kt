package io.legado.app.data.dao

import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

/*
 * Shared steps of the hand-written DAO _Impls: reads run on a read-only connection without a
 * transaction, writes in a transaction, and every statement is closed even when a step throws.
 */

internal fun <T> RoomDatabase.queryList(
  sql: String,
  bind: SQLiteStatement.() -> Unit = {},
  read: (SQLiteStatement) -> T,
): List<T> = performBlocking(this, true, false) { _connection ->
  _connection.prepare(sql).use { _stmt ->
    _stmt.bind()
    val _result: MutableList<T> = mutableListOf()
    while (_stmt.step()) {
      _result.add(read(_stmt))
    }
    _result
  }
}

/** The first row read, or null when there is none. */
internal fun <T> RoomDatabase.queryFirst(
  sql: String,
  bind: SQLiteStatement.() -> Unit = {},
  read: (SQLiteStatement) -> T,
): T? = performBlocking(this, true, false) { _connection ->
  _connection.prepare(sql).use { _stmt ->
    _stmt.bind()
    if (_stmt.step()) read(_stmt) else null
  }
}

internal fun RoomDatabase.execute(sql: String, bind: SQLiteStatement.() -> Unit = {}): Unit =
    performBlocking(this, false, true) { _connection ->
      _connection.prepare(sql).use { _stmt ->
        _stmt.bind()
        _stmt.step()
      }
      Unit
    }

/** Binds SQL NULL for a null value, as the generated adapters do for nullable columns. */
internal fun SQLiteStatement.bindTextOrNull(index: Int, value: String?) {
  if (value == null) bindNull(index) else bindText(index, value)
}

internal fun SQLiteStatement.getTextOrNull(index: Int): String? =
    if (isNull(index)) null else getText(index)

/** A nullable integer column read as Int?, e.g. max() over no rows. */
internal fun SQLiteStatement.getIntOrNull(index: Int): Int? =
    if (isNull(index)) null else getLong(index).toInt()

/** Binds the ids at 1 to ids.size, after the SQL got as many placeholders. */
internal fun SQLiteStatement.bindIds(ids: List<Long>, start: Int = 1) {
  ids.forEachIndexed { i, id -> bindLong(start + i, id) }
}
