package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Reading time (millis) of one day; date is the ISO date text, e.g. "2024-05-01".
 */
@Entity(tableName = "readRecordDaily")
data class ReadRecordDaily(
    @PrimaryKey
    var date: String = "",
    var readTime: Long = 0L,
)
