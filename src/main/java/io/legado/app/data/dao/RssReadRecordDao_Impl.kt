/*
 * Writes RSS read records with INSERT OR REPLACE, binding the read flag as 1 or 0.
 */
package io.legado.app.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import io.legado.app.data.entities.RssReadRecord

class RssReadRecordDao_Impl(
  private val __db: RoomDatabase,
) : RssReadRecordDao {

  /**
   * The whole vararg goes in one write transaction through performBlocking; an empty call writes
   * nothing.
   */
  override fun insert(vararg rssReadRecord: RssReadRecord) = performBlocking(__db, false, true) { _connection ->
    insertAdapter.insert(_connection, rssReadRecord)
  }

  private val insertAdapter = object : EntityInsertAdapter<RssReadRecord>() {
    // A record already stored is replaced, so marking a link read again just overwrites its flag.
    override fun createQuery(): String = "INSERT OR REPLACE INTO `rssReadRecords` (`record`,`read`) VALUES (?,?)"

    override fun bind(statement: SQLiteStatement, entity: RssReadRecord) {
      statement.bindText(1, entity.record)
      statement.bindLong(2, if (entity.read) 1L else 0L)
    }
  }
}
