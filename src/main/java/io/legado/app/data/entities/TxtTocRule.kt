package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.concurrent.atomic.AtomicLong

/**
 * A pattern that finds chapter titles in a local TXT book.
 */
@Entity(tableName = "txtTocRules")
data class TxtTocRule(
    /** The time made in ms; rules made in the same ms (read from one file) take the next ones. */
    @PrimaryKey
    var id: Long = lastId.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) },
    var name: String = "",
    var rule: String = "",
    var replacement: String? = null,
    var example: String? = null,
)

private val lastId = AtomicLong()
