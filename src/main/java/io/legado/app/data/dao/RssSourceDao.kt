/*
 * Declares Room access to RSS sources: observed lists in customOrder, a keyword search over
 * enabled sources, lookup by sourceUrl, and plain writes.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.legado.app.data.entities.RssSource
import kotlinx.coroutines.flow.Flow

@Dao
interface RssSourceDao {

    @Query("select * from rssSources order by customOrder")
    fun flowAll(): Flow<List<RssSource>>

    @Query("select * from rssSources where enabled = 1 order by customOrder")
    fun flowEnabled(): Flow<List<RssSource>>

    /** The enabled sources whose name, group or comment holds [key]. */
    @Query(
        """select * from rssSources where enabled = 1
        and (sourceName like '%' || :key || '%' or sourceGroup like '%' || :key || '%' or sourceComment like '%' || :key || '%')
        order by customOrder"""
    )
    /**
     * An empty key gives '%%', which matches every enabled source whose name, group or comment is
     * not null.
     */
    fun search(key: String): List<RssSource>

    /**
     * Exact match on sourceUrl; null when absent.
     */
    @Query("select * from rssSources where sourceUrl = :key")
    fun getByKey(key: String): RssSource?

    @Query("select ifNull(max(customOrder), 0) from rssSources")
    fun maxOrder(): Int

    /**
     * REPLACE overwrites a clashing stored source rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg rssSource: RssSource)

    @Update
    fun update(vararg rssSource: RssSource)

    @Delete
    fun delete(vararg rssSource: RssSource)

}
