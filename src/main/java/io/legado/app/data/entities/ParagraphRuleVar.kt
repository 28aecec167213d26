package io.legado.app.data.entities

import androidx.room.Entity

/**
 * A named value that a paragraph rule's script reads.
 */
@Entity(tableName = "paragraph_rule_vars", primaryKeys = ["ruleId", "name"])
data class ParagraphRuleVar(
    val ruleId: Long,
    val name: String,
    val value: String,
)
