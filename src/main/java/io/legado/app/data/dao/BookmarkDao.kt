/*
 * Declares the Room queries for bookmarks: per-book lists ordered by chapterIndex, a substring
 * search over chapter name and note, and a replacing insert. A book is identified by its name and
 * author together, not by a URL.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.legado.app.data.entities.Bookmark

@Dao
interface BookmarkDao {

    @Query("select * from bookmarks where bookName = :bookName and bookAuthor = :bookAuthor order by chapterIndex")
    fun getByBook(bookName: String, bookAuthor: String): List<Bookmark>

    /** Bookmarks of the book whose chapter name or note contains key. */
    @Query(
        """select * from bookmarks where bookName = :bookName and bookAuthor = :bookAuthor
        and (chapterName like '%'||:key||'%' or content like '%'||:key||'%') order by chapterIndex"""
    )
    fun search(bookName: String, bookAuthor: String, key: String): List<Bookmark>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(bookmark: Bookmark)

}
