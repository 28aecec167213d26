/*
 * Runs the per-book reading record queries with hand-bound SQL against readRecord.
 */
package io.legado.app.data.dao

import androidx.room.RoomDatabase
import io.legado.app.data.entities.ReadRecord

class ReadRecordDao_Impl(
  private val __db: RoomDatabase,
) : ReadRecordDao {

  /** sum() over no rows gives NULL, read as null. */
  override fun getReadTime(bookName: String): Long? = __db.queryFirst(
    "select sum(readTime) from readRecord where bookName = ?", { bindText(1, bookName) },
  ) { if (it.isNull(0)) null else it.getLong(0) }

  /**
   * Reads by position: bookName at 0, readTime at 1, lastRead at 2, in the table's column order.
   */
  override fun all(): List<ReadRecord> = __db.queryList("select * from readRecord order by readTime desc") {
    ReadRecord(it.getText(0), it.getLong(1), it.getLong(2))
  }

  /**
   * On a clash with a stored row, the new values overwrite it rather than add to it.
   */
  override fun insert(readRecord: ReadRecord) = __db.execute(
    "INSERT OR REPLACE INTO `readRecord` (`bookName`,`readTime`,`lastRead`) VALUES (?,?,?)"
  ) {
    bindText(1, readRecord.bookName)
    bindLong(2, readRecord.readTime)
    bindLong(3, readRecord.lastRead)
  }

  override fun deleteByName(bookName: String) =
      __db.execute("delete from readRecord where bookName = ?") { bindText(1, bookName) }
}
