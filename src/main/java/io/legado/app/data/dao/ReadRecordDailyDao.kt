package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Query
import io.legado.app.data.entities.ReadRecordDaily

@Dao
interface ReadRecordDailyDao {

    /** Every day's reading time, the latest day first. */
    @Query("select * from readRecordDaily order by date desc")
    fun all(): List<ReadRecordDaily>

    @Query("delete from readRecordDaily where date = :date")
    fun delete(date: String)

}
