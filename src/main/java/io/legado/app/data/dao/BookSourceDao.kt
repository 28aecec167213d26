package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.BookSourcePart
import kotlinx.coroutines.flow.Flow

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

    /** Adds the sources, replacing those with the same URL. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg bookSource: BookSource)

    @get:Query("select max(customOrder) from book_sources")
    val maxOrder: Int

    /**
     * The enabled sources with discovery, whose name or group holds [key] and whose group holds
     * [group] (blank: all).
     */
    @Query(
        """select bookSourceUrl, bookSourceName, bookSourceGroup, customOrder, enabled, enabledExplore,
        trim(ifnull(exploreUrl, '')) <> '' as hasExploreUrl
        from book_sources where enabled = 1 and enabledExplore = 1 and trim(ifnull(exploreUrl, '')) <> ''
        and (bookSourceName like '%' || :key || '%' or ifnull(bookSourceGroup, '') like '%' || :key || '%')
        and ifnull(bookSourceGroup, '') like '%' || :group || '%'
        order by customOrder"""
    )
    fun flowExplore(key: String = "", group: String = ""): Flow<List<BookSourcePart>>

    /** The group fields of the sources with discovery, each may list several groups. */
    @Query(
        """select distinct bookSourceGroup from book_sources where enabled = 1 and enabledExplore = 1
        and trim(ifnull(exploreUrl, '')) <> '' and trim(ifnull(bookSourceGroup, '')) <> ''"""
    )
    fun flowExploreGroupsUnProcessed(): Flow<List<String>>

}
