/*
 * Declares Room access for read-aloud background music groups and tracks, each scoped by
 * assetType. A track points to its group by groupId, and group 0 holds tracks without a group.
 * Groups are listed by sortOrder and then id, enabled tracks by id, and tracks are deleted or
 * moved in bulk by id list.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import io.legado.app.data.entities.ReadAloudBgmGroup
import io.legado.app.data.entities.ReadAloudBgmTrack

@Dao
interface ReadAloudBgmDao {

    @Query("select * from read_aloud_bgm_groups where assetType = :assetType order by sortOrder, id")
    fun groupsByType(assetType: String): List<ReadAloudBgmGroup>

    /**
     * max over no rows yields NULL, so the result is null when the type has no groups.
     */
    @Query("select max(sortOrder) from read_aloud_bgm_groups where assetType = :assetType")
    fun maxGroupOrderByType(assetType: String): Int?

    @Insert
    fun insertGroup(group: ReadAloudBgmGroup): Long

    @Update
    fun updateGroup(group: ReadAloudBgmGroup)

    /**
     * assetType must match too, so an id of another type deletes nothing. The group's tracks are
     * not touched.
     */
    @Query("delete from read_aloud_bgm_groups where id = :groupId and assetType = :assetType")
    fun deleteGroup(groupId: Long, assetType: String)

    /** Takes the group's tracks out of it (group 0) rather than deleting them. */
    @Query("update read_aloud_bgm_tracks set groupId = 0 where groupId = :groupId and assetType = :assetType")
    fun resetTrackGroup(groupId: Long, assetType: String)

    @Query("select * from read_aloud_bgm_tracks where assetType = :assetType and enabled = 1 order by id")
    fun enabledTracksByType(assetType: String): List<ReadAloudBgmTrack>

    @Insert
    fun insertTrack(track: ReadAloudBgmTrack): Long

    @Query("select * from read_aloud_bgm_tracks where id = :id")
    fun track(id: Long): ReadAloudBgmTrack?

    @Update
    fun updateTrack(track: ReadAloudBgmTrack)

    @Query("delete from read_aloud_bgm_tracks where id in (:ids)")
    fun deleteTracks(ids: List<Long>)

    @Query("update read_aloud_bgm_tracks set groupId = :groupId where id in (:ids)")
    fun moveTracks(ids: List<Long>, groupId: Long)

}
