package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Query

@Dao
interface ReadRecordDao {

    /** Total reading time of the book, null when it was never read. */
    @Query("select sum(readTime) from readRecord where bookName = :bookName")
    fun getReadTime(bookName: String): Long?

    @Query("delete from readRecord where bookName = :bookName")
    fun deleteByName(bookName: String)

}
