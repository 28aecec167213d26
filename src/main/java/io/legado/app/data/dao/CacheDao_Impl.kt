/*
 * Stores keyed text values with a deadline, where 0 means the value never expires and any other
 * deadline is compared with a caller-given now. The two-argument get and getBoundedValue skip
 * expired rows, and clearDeadline deletes exactly those rows. Some deletes act only when a
 * condition on the stored value holds.
 */
package io.legado.app.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.Cache

class CacheDao_Impl(
  private val __db: RoomDatabase,
) : CacheDao {

  private val __insertAdapterOfCache: EntityInsertAdapter<Cache> = object : EntityInsertAdapter<Cache>() {
    override fun createQuery(): String = "INSERT OR REPLACE INTO `caches` (`key`,`value`,`deadline`) VALUES (?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: Cache) {
      statement.bindText(1, entity.key)
      statement.bindTextOrNull(2, entity.value)
      statement.bindLong(3, entity.deadline)
    }
  }

  /**
   * Runs on a writable connection in one transaction, so all given caches are written together.
   */
  override fun insert(vararg cache: Cache): Unit = performBlocking(__db, false, true) { _connection ->
    __insertAdapterOfCache.insert(_connection, cache)
  }

  override fun get(key: String): Cache? =
      __db.queryFirst("select * from caches where `key` = ?", { bindText(1, key) }, ::__entityStatementConverter_Cache)

  /**
   * A deadline of 1000 is returned for now 999 but not for now 1000.
   */
  override fun get(key: String, now: Long): String? = __db.queryFirst(
    "select value from caches where `key` = ? and (deadline = 0 or deadline > ?)",
    { bindText(1, key); bindLong(2, now) },
  ) { it.getTextOrNull(0) }

  /**
   * byteCount is the value's byte length and is given even when the value is held back: maxBytes 8
   * with a 10-byte value yields (10, null).
   */
  override fun getBoundedValue(key: String, now: Long, maxBytes: Long): BoundedCacheValue? = __db.queryFirst(
    """
        |select cast(length(cast(value as blob)) as integer) as byteCount,
        |       case when length(cast(value as blob)) <= ? then value else null end as value
        |from caches
        |where `key` = ?
        |  and (deadline = 0 or deadline > ?)
        """.trimMargin(),
    // The ? marks come as maxBytes, key, now, not in parameter order.
    { bindLong(1, maxBytes); bindText(2, key); bindLong(3, now) },
  ) { BoundedCacheValue(it.getLong(0), it.getTextOrNull(1)) }

  /**
   * The backslash escapes _, so only keys that start with the literal "v_" match.
   */
  override fun getSourceRuntimeCaches(): List<Cache> =
      __db.queryList("select * from caches where `key` like 'v\\_%' escape '\\'", read = ::__entityStatementConverter_Cache)

  override fun clearDeadline(now: Long) =
      __db.execute("delete from caches where deadline != 0 and deadline <= ?") { bindLong(1, now) }

  override fun delete(key: String) = __db.execute("delete from caches where `key` = ?") { bindText(1, key) }

  override fun deleteIfValueOversized(key: String, maxBytes: Long) =
      __db.execute("delete from caches where `key` = ? and length(cast(value as blob)) > ?") { bindText(1, key); bindLong(2, maxBytes) }

  /**
   * Deletes only while the stored value still equals value; a NULL stored value never matches.
   */
  override fun deleteIfValueMatches(key: String, value: String) =
      __db.execute("delete from caches where `key` = ? and value = ?") { bindText(1, key); bindText(2, value) }

  /**
   * Key "abc" deletes "v_abc_x" but not "v_abcd_x". A % or _ inside key itself still acts as a
   * wildcard.
   */
  override fun deleteSourceVariables(key: String) =
      __db.execute("delete from caches where `key` like 'v\\_'||?||'\\_%' escape '\\'") { bindText(1, key) }

  private fun __entityStatementConverter_Cache(statement: SQLiteStatement): Cache = Cache(
    statement.getText(getColumnIndexOrThrow(statement, "key")),
    statement.getTextOrNull(getColumnIndexOrThrow(statement, "value")),
    statement.getLong(getColumnIndexOrThrow(statement, "deadline")),
  )
}
