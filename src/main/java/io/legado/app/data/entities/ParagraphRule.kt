package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A script rule applied to the paragraphs of a chapter; books switch it on through
 * BookParagraphRule.
 */
@Entity(tableName = "paragraph_rules")
data class ParagraphRule(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String = "",
    val script: String = "",
    val order: Int = 0,
    val updateTime: Long = System.currentTimeMillis(),
)
