/*
 * Runs the daily reading time queries with hand-bound SQL against readRecordDaily.
 */
package io.legado.app.data.dao

import androidx.room.RoomDatabase
import io.legado.app.data.entities.ReadRecordDaily

class ReadRecordDailyDao_Impl(
  private val __db: RoomDatabase,
) : ReadRecordDailyDao {

  /**
   * Reads by position: date at 0, readTime at 1.
   */
  override fun all(): List<ReadRecordDaily> = __db.queryList("select * from readRecordDaily order by date desc") {
    ReadRecordDaily(it.getText(0), it.getLong(1))
  }

  /**
   * date is bound twice because each ? is its own parameter; with 600 stored and time 300 the row
   * becomes 900, and a new date starts at 300.
   */
  override fun addReadTime(date: String, time: Long) = __db.execute(
    "insert or replace into readRecordDaily (date, readTime) values (?, " +
        "ifnull((select readTime from readRecordDaily where date = ?), 0) + ?)"
  ) {
    bindText(1, date)
    bindText(2, date)
    bindLong(3, time)
  }

  override fun delete(date: String) = __db.execute("delete from readRecordDaily where date = ?") { bindText(1, date) }
}
