package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A labelled relation between two characters of one book; strength weighs it in the graph.
 */
@Entity(tableName = "book_character_relations")
data class BookCharacterRelation(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val bookUrl: String = "",
    val fromId: Long = 0,
    val toId: Long = 0,
    val label: String = "",
    val strength: Int = 0,
)
