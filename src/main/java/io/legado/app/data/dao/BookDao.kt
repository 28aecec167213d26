/*
 * Room interface for the books table. Besides whole-book reads and writes, it has narrow queries
 * that pull only the columns one screen needs into small row types. Two of its reads are Flows
 * that emit again when the table changes, and replace is a default method that the implementation
 * wraps in a single transaction.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.legado.app.data.entities.Book
import kotlinx.coroutines.flow.Flow

@Dao
interface BookDao {

    @Query("select * from books where bookUrl = :bookUrl")
    fun getBook(bookUrl: String): Book?

    @Query("select * from books where name = :name and author = :author")
    fun getBook(name: String, author: String): Book?

    @Query("select * from books")
    fun getAll(): List<Book>

    /**
     * Emits the full list again after each change to books.
     */
    @Query("select * from books")
    fun flowAll(): Flow<List<Book>>

    /** The shelf's columns of every book. */
    @Query("select $SHELF_COLUMNS from books")
    fun flowShelfDisplay(): Flow<List<BookShelfDisplay>>

    /** The books of a shelf group (all books when groupId < 0) with their tags. */
    @Query("select bookUrl, name, author, customTag from books where :groupId < 0 or (`group` & :groupId) != 0 order by name")
    fun tagInfos(groupId: Long): List<BookTagInfo>

    /**
     * Writes customTag for one book and leaves every other column alone; null clears it.
     */
    @Query("update books set customTag = :customTag where bookUrl = :bookUrl")
    fun updateCustomTag(bookUrl: String, customTag: String?)

    /** What the shelf needs to show each book's unread count. */
    @Query("select bookUrl, origin, type, totalChapterNum, durChapterIndex, readConfig from books")
    fun getUpdateInfo(): List<BookUpdateInfo>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg book: Book)

    @Update
    fun update(vararg book: Book)

    @Delete
    fun delete(vararg book: Book)

    /** Puts newBook in oldBook's place, also when its bookUrl differs. */
    @Transaction
    fun replace(oldBook: Book, newBook: Book) {
        // The delete goes by oldBook's bookUrl, so a newBook with a different URL does not leave
        // the old row behind.
        delete(oldBook)
        insert(newBook)
    }

    /**
     * Shared with the implementation, which reads the shelf rows by position, so reordering these
     * names changes what each position means.
     */
    companion object {
        const val SHELF_COLUMNS = "bookUrl, tocUrl, origin, originName, name, author, kind, coverUrl, " +
            "customCoverUrl, intro, customIntro, type, `group`, latestChapterTitle, latestChapterTime, " +
            "lastCheckCount, totalChapterNum, durChapterTitle, durChapterIndex, durChapterPos, " +
            "durChapterTime, canUpdate, `order`"
    }

}
