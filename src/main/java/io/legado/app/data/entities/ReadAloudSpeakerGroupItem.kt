package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One voice of a speaker group, named as the voice catalogue names it.
 */
@Entity(tableName = "read_aloud_speaker_group_items")
data class ReadAloudSpeakerGroupItem(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val groupId: Long = 0,
    val engineType: String = "",
    val engineValue: String = "",
    val toneID: String = "",
    val speakerName: String = "",
)
