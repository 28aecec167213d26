package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Query
import io.legado.app.data.entities.ReadRecordDaily

@Dao
interface ReadRecordDailyDao {

    /** Every day's reading time, the latest day first. */
    @Query("select * from readRecordDaily order by date desc")
    fun all(): List<ReadRecordDaily>

    /** Adds [time] millis to the reading time of [date]. */
    @Query(
        "insert or replace into readRecordDaily (date, readTime) values (:date, " +
            "ifnull((select readTime from readRecordDaily where date = :date), 0) + :time)"
    )
    fun addReadTime(date: String, time: Long)

    @Query("delete from readRecordDaily where date = :date")
    fun delete(date: String)

}
