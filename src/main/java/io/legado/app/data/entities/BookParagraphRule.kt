package io.legado.app.data.entities

import androidx.room.Entity

/**
 * Switches a paragraph rule on (or off) for one book, at a position among that book's rules.
 */
@Entity(tableName = "book_paragraph_rules", primaryKeys = ["bookUrl", "ruleId"])
data class BookParagraphRule(
    val bookUrl: String,
    val ruleId: Long,
    val enabled: Boolean,
    val order: Int,
)
