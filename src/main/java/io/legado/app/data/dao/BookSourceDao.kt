package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Query
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.BookSourcePart

@Dao
interface BookSourceDao {

    @get:Query("select * from book_sources where enabled = 1 order by customOrder")
    val allEnabled: List<BookSource>

    @get:Query(
        """select bookSourceUrl, bookSourceName, bookSourceGroup, customOrder, enabled, enabledExplore,
        trim(ifnull(exploreUrl, '')) <> '' as hasExploreUrl
        from book_sources where enabled = 1 order by customOrder"""
    )
    val allEnabledPart: List<BookSourcePart>

    @Query("select * from book_sources where bookSourceUrl = :key")
    fun getBookSource(key: String): BookSource?

    /** Moves the source before all others. */
    @Query("update book_sources set customOrder = (select min(customOrder) - 1 from book_sources) where bookSourceUrl = :bookSourceUrl")
    fun topSource(bookSourceUrl: String)

    @Query("delete from book_sources where bookSourceUrl = :key")
    fun delete(key: String)

}
