package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An audio file played behind read-aloud; groupId 0 means it is in no group.
 */
@Entity(tableName = "read_aloud_bgm_tracks")
data class ReadAloudBgmTrack(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val groupId: Long = 0,
    val assetType: String = "",
    val filePath: String = "",
    val tags: String = "",
    val volume: Float = 1f,
    val enabled: Boolean = true,
    val updatedTime: Long = 0,
)
