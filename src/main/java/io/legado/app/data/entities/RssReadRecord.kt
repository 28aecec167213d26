package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Marks an article link as read, whichever page it was fetched on.
 */
@Entity(tableName = "rssReadRecords")
data class RssReadRecord(
    @PrimaryKey
    val record: String = "",
    val read: Boolean = true,
)
