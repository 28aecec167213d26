package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the reading history: when the book at bookUrl was last read.
 */
@Entity(tableName = "readRecentBooks")
data class ReadRecentBook(
    @PrimaryKey
    val bookUrl: String = "",
    val lastRead: Long = System.currentTimeMillis(),
)
