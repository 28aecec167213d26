/*
 * Room DAO for cached search results in searchBooks. Most reads join book_sources, so only rows
 * whose origin is a known source come back, sorted by that source's customOrder. Writes go through
 * insert and update, which drop any book with a text column over its UTF-8 byte limit and then
 * call the raw Room methods inside one transaction. clearUnsafeRows removes rows already stored
 * over the same limits.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.legado.app.data.entities.SearchBook

@Dao
interface SearchBookDao {

    /**
     * Unlike getFirstByNameAuthor, this does not check that the origin is still a known source.
     */
    @Query("select * from searchBooks where bookUrl = :bookUrl")
    fun getSearchBook(bookUrl: String): SearchBook?

    @Query("select * from searchBooks where name = :name and author = :author and origin in (select bookSourceUrl from book_sources) order by originOrder limit 1")
    fun getFirstByNameAuthor(name: String, author: String): SearchBook?

    @Query(
        """select t1.name, t1.author, t1.origin, t1.originName, t1.coverUrl, t1.bookUrl, 
        t1.type, t1.time, t1.intro, t1.kind, t1.latestChapterTitle, t1.tocUrl, t1.variable, 
        t1.wordCount, t2.customOrder as originOrder, t1.chapterWordCountText, t1.respondTime, t1.chapterWordCount
        from searchBooks as t1 inner join book_sources as t2
        on t1.origin = t2.bookSourceUrl 
        where t1.name = :name and t1.author like '%'||:author||'%' 
        and t2.enabled = 1 and t2.bookSourceGroup like '%'||:sourceGroup||'%'
        order by t2.customOrder"""
    )
    /**
     * Name must match exactly, but author and sourceGroup match as substrings through LIKE
     * '%'||x||'%', so an empty sourceGroup keeps every enabled source. originOrder comes from the
     * source's customOrder, not from the stored column.
     */
    fun changeSourceByGroup(name: String, author: String, sourceGroup: String): List<SearchBook>

    @Query(
        """select t1.name, t1.author, t1.origin, t1.originName, t1.coverUrl, t1.bookUrl, 
        t1.type, t1.time, t1.intro, t1.kind, t1.latestChapterTitle, t1.tocUrl, t1.variable, 
        t1.wordCount, t2.customOrder as originOrder, t1.chapterWordCountText, t1.respondTime, t1.chapterWordCount
        from searchBooks as t1 inner join book_sources as t2
        on t1.origin = t2.bookSourceUrl 
        where t1.name = :name and t1.author like '%'||:author||'%'
        and t2.bookSourceGroup like '%'||:sourceGroup||'%'
        and (originName like '%'||:key||'%' or t1.latestChapterTitle like '%'||:key||'%')
        and t2.enabled = 1
        order by t2.customOrder"""
    )
    /**
     * This adds one filter to the query above: key must appear in originName or
     * latestChapterTitle, and an empty key keeps every row.
     */
    fun changeSourceSearch(name: String, author: String, key: String, sourceGroup: String): List<SearchBook>

    @Query(
        """select t1.name, t1.author, t1.origin, t1.originName, t1.coverUrl, t1.bookUrl, 
        t1.type, t1.time, t1.intro, t1.kind, t1.latestChapterTitle, t1.tocUrl, t1.variable, 
        t1.wordCount, t2.customOrder as originOrder, t1.chapterWordCountText, t1.respondTime, t1.chapterWordCount
        from searchBooks as t1 inner join book_sources as t2
        on t1.origin = t2.bookSourceUrl 
        where t1.name = :name and t1.author = :author and t1.coverUrl is not null and t1.coverUrl <> '' and t2.enabled = 1
        order by t2.customOrder"""
    )
    /**
     * Here author must be equal rather than a substring, and rows with a null or empty coverUrl
     * are left out.
     */
    fun getEnableHasCover(name: String, author: String): List<SearchBook>

    /**
     * A row with an existing bookUrl is deleted and inserted anew; the list holds one row id per
     * inserted book.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRaw(vararg searchBook: SearchBook): List<Long>

    @Update
    fun updateRaw(vararg searchBook: SearchBook)

    @Delete
    fun deleteRaw(vararg searchBook: SearchBook)

    /**
     * Stores only the books whose every text column fits its byte limit (the reads hide the
     * others); returns one row id per stored book.
     */
    @Transaction
    fun insert(vararg searchBook: SearchBook): List<Long> =
        insertRaw(*searchBook.filter { it.fitsLimits() }.toTypedArray())

    /** Like insert, writes back only the books within the byte limits. */
    @Transaction
    fun update(vararg searchBook: SearchBook) =
        updateRaw(*searchBook.filter { it.fitsLimits() }.toTypedArray())

    /**
     * No limit filter is applied here, so a book over the limits can still be deleted.
     */
    @Transaction
    fun delete(vararg searchBook: SearchBook) = deleteRaw(*searchBook)

    @Query("delete from searchBooks where name = :name and author = :author")
    fun clear(name: String, author: String)

    /**
     * Only rows with time strictly below the cutoff go; a row whose time equals it stays.
     */
    @Query("delete from searchBooks where time < :time")
    fun clearExpired(time: Long)

    /** Deletes the rows over a byte limit and returns how many. */
    @Query("delete from searchBooks where not (length(cast(coalesce(bookUrl, '') as blob)) <= 32768 and length(cast(coalesce(origin, '') as blob)) <= 32768 and length(cast(coalesce(originName, '') as blob)) <= 8192 and length(cast(coalesce(name, '') as blob)) <= 16384 and length(cast(coalesce(author, '') as blob)) <= 16384 and length(cast(coalesce(kind, '') as blob)) <= 32768 and length(cast(coalesce(coverUrl, '') as blob)) <= 32768 and length(cast(coalesce(intro, '') as blob)) <= 131072 and length(cast(coalesce(wordCount, '') as blob)) <= 1024 and length(cast(coalesce(latestChapterTitle, '') as blob)) <= 16384 and length(cast(coalesce(tocUrl, '') as blob)) <= 32768 and length(cast(coalesce(variable, '') as blob)) <= 65536 and length(cast(coalesce(chapterWordCountText, '') as blob)) <= 1024)")
    fun clearUnsafeRows(): Int

}

/** The UTF-8 byte limits of the searchBooks columns, the same numbers as in the SQL of the reads. */
private fun SearchBook.fitsLimits(): Boolean = fits(bookUrl, 32768) && fits(origin, 32768) &&
    fits(originName, 8192) && fits(name, 16384) && fits(author, 16384) && fits(kind, 32768) &&
    fits(coverUrl, 32768) && fits(intro, 131072) && fits(wordCount, 1024) &&
    fits(latestChapterTitle, 16384) && fits(tocUrl, 32768) && fits(variable, 65536) &&
    fits(chapterWordCountText, 1024)

/**
 * Kotlin's toByteArray encodes as UTF-8, which matches the blob length SQLite reports for text in
 * a UTF-8 database. For example, a 6000-character CJK name takes 18000 bytes and fails the 16384
 * limit. A null always fits, just as coalesce turns it into '' in the SQL.
 */
private fun fits(text: String?, maxBytes: Int): Boolean =
    text == null || text.toByteArray().size <= maxBytes
