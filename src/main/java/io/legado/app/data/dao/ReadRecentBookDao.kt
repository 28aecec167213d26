package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.ReadRecentBook

@Dao
interface ReadRecentBookDao {

    @Query("select * from books inner join read_recent_books on read_recent_books.bookUrl = books.bookUrl order by read_recent_books.readTime desc limit :limit")
    fun recentBooks(limit: Int): List<Book>

    @Query("select max(readTime) from read_recent_books")
    fun latestReadTime(): Long?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(record: ReadRecentBook)

    @Query("delete from read_recent_books where bookUrl = :bookUrl")
    fun delete(bookUrl: String)

    @Query("delete from read_recent_books")
    fun clear()

    @Query(
        """
        delete from read_recent_books
        where bookUrl in (
            select books.bookUrl
            from books
            inner join read_recent_books on read_recent_books.bookUrl = books.bookUrl
            where books.name = :name and books.author = :author
        )
        """
    )
    fun deleteSameBook(name: String, author: String)

}
