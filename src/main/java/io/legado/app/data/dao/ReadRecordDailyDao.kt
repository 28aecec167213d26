package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Query

@Dao
interface ReadRecordDailyDao {

    /** Adds [time] millis to the reading time of [date]. */
    @Query(
        "insert or replace into readRecordDaily (date, readTime) values (:date, " +
            "ifnull((select readTime from readRecordDaily where date = :date), 0) + :time)"
    )
    fun addReadTime(date: String, time: Long)

    @Query("delete from readRecordDaily where date = :date")
    fun delete(date: String)

}
