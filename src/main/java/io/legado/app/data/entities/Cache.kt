package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A key/value pair that expires at deadline (epoch millis); a deadline of 0 never expires.
 */
@Entity(tableName = "caches")
data class Cache(
    @PrimaryKey
    val key: String = "",
    var value: String? = null,
    var deadline: Long = 0L,
)
