package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.legado.app.data.entities.ReadRecord

@Dao
interface ReadRecordDao {

    /** Total reading time of the book, null when it was never read. */
    @Query("select sum(readTime) from readRecord where bookName = :bookName")
    fun getReadTime(bookName: String): Long?

    /** Every book's reading time, the longest first. */
    @Query("select * from readRecord order by readTime desc")
    fun all(): List<ReadRecord>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(readRecord: ReadRecord)

    @Query("delete from readRecord where bookName = :bookName")
    fun deleteByName(bookName: String)

}
