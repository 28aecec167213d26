package io.legado.app.data.dao

import androidx.room.RoomDatabase

class ReadRecordDao_Impl(
  private val __db: RoomDatabase,
) : ReadRecordDao {

  /** sum() over no rows gives NULL, read as null. */
  override fun getReadTime(bookName: String): Long? = __db.queryFirst(
    "select sum(readTime) from readRecord where bookName = ?", { bindText(1, bookName) },
  ) { if (it.isNull(0)) null else it.getLong(0) }

  override fun deleteByName(bookName: String) =
      __db.execute("delete from readRecord where bookName = ?") { bindText(1, bookName) }
}
