package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Query

@Dao
interface ReadRecordDailyDao {

    @Query("delete from readRecordDaily where date = :date")
    fun delete(date: String)

}
