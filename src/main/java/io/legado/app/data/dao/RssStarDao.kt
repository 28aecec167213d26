/*
 * Declares Room access to starred RSS articles, found by origin and link and sorted by star time,
 * newest first, with group listings and bulk deletes by origin, group or all.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.legado.app.data.entities.RssStar
import kotlinx.coroutines.flow.Flow

@Dao
interface RssStarDao {

    @Query("select * from rssStars order by starTime desc")
    fun getAll(): List<RssStar>

    /**
     * Same query as getAll, but as a Flow that emits again after each write to rssStars.
     */
    @Query("select * from rssStars order by starTime desc")
    fun liveAll(): Flow<List<RssStar>>

    /**
     * GROUP BY gives each group once, in sorted order.
     */
    @Query("select `group` from rssStars group by `group` order by `group`")
    fun flowGroups(): Flow<List<String>>

    @Query("select * from rssStars where `group` = :group order by starTime desc")
    fun flowByGroup(group: String): Flow<List<RssStar>>

    @Query("select * from rssStars where origin = :origin and link = :link")
    fun get(origin: String, link: String): RssStar?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg rssStar: RssStar)

    @Update
    fun update(vararg rssStar: RssStar)

    @Query("update rssStars set origin = :origin where origin = :oldOrigin")
    fun updateOrigin(origin: String, oldOrigin: String)

    @Query("delete from rssStars where origin = :origin")
    fun delete(origin: String)

    @Query("delete from rssStars where origin = :origin and link = :link")
    fun delete(origin: String, link: String)

    /**
     * Only stars whose group equals the value exactly are removed.
     */
    @Query("delete from rssStars where `group` = :group")
    fun deleteByGroup(group: String)

    @Query("delete from rssStars")
    fun deleteAll()

}
