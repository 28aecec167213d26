/*
 * Declares Room access to speaker groups and their items, kept in two tables where each item names
 * its group through groupId. Both listings come back in id order, and deleteGroup's query touches
 * only the groups table.
 */
package io.legado.app.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import io.legado.app.data.entities.ReadAloudSpeakerGroup
import io.legado.app.data.entities.ReadAloudSpeakerGroupItem

@Dao
interface ReadAloudSpeakerGroupDao {

    @Query("select * from read_aloud_speaker_groups order by id")
    fun groups(): List<ReadAloudSpeakerGroup>

    @Insert
    fun insertGroup(group: ReadAloudSpeakerGroup): Long

    @Update
    fun updateGroup(group: ReadAloudSpeakerGroup)

    @Query("delete from read_aloud_speaker_groups where id = :id")
    fun deleteGroup(id: Long)

    @Query("select * from read_aloud_speaker_group_items order by id")
    fun items(): List<ReadAloudSpeakerGroupItem>

    @Insert
    fun insertItems(items: List<ReadAloudSpeakerGroupItem>)

    @Query("delete from read_aloud_speaker_group_items where id = :id")
    fun deleteItem(id: Long)

    /**
     * Clears every item of one group at once, however many there are; a group with no items is no
     * error.
     */
    @Query("delete from read_aloud_speaker_group_items where groupId = :groupId")
    fun deleteItemsOfGroup(groupId: Long)

}
