/*
 * Declares Room access to book_ai_chapter_summaries: a write that replaces a row on conflict, a
 * lookup of one row by cacheKey that returns null when none matches, and removal of every row for
 * a bookUrl.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.legado.app.data.entities.BookAiChapterSummary

@Dao
interface BookAiChapterSummaryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun upsert(summary: BookAiChapterSummary)

    @Query("SELECT * FROM book_ai_chapter_summaries WHERE cacheKey = :cacheKey LIMIT 1")
    fun get(cacheKey: String): BookAiChapterSummary?

    @Query("DELETE FROM book_ai_chapter_summaries WHERE bookUrl = :bookUrl")
    fun deleteByBook(bookUrl: String)
}
