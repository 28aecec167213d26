package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A user-defined reader-menu button that runs script; order places it among the others.
 */
@Entity(tableName = "read_menu_custom_buttons")
data class ReadMenuCustomButton(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String = "",
    val script: String = "",
    val order: Int = 0,
    val lastUpdateTime: Long = System.currentTimeMillis(),
)
