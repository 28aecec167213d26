package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A named group of read-aloud voices that can be switched on or off as a whole.
 */
@Entity(tableName = "read_aloud_speaker_groups")
data class ReadAloudSpeakerGroup(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String = "",
    val enabled: Boolean = true,
)
