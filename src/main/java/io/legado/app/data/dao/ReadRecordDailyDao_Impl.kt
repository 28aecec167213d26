package io.legado.app.data.dao

import androidx.room.RoomDatabase

class ReadRecordDailyDao_Impl(
  private val __db: RoomDatabase,
) : ReadRecordDailyDao {

  override fun delete(date: String) = __db.execute("delete from readRecordDaily where date = ?") { bindText(1, date) }
}
