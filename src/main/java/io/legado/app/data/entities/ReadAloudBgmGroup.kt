package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A group of read-aloud background tracks of one asset type.
 */
@Entity(tableName = "read_aloud_bgm_groups")
data class ReadAloudBgmGroup(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val assetType: String = "",
    val name: String = "",
    val sortOrder: Int = 0,
    val createdTime: Long = 0,
    val updatedTime: Long = 0,
)
