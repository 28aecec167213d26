package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A character of a book. bookUrl holds the book's character key, which stays the same when the
 * book moves to another source.
 */
@Entity(tableName = "book_characters")
data class BookCharacter(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val bookUrl: String = "",
    val name: String = "",
    val avatar: String = "",
    val gender: String = "",
    val identity: String = "",
    val skills: String = "",
    val attributes: String = "",
    val appearance: String = "",
    val personality: String = "",
    val biography: String = "",
    val speechRouteJson: String = "",
    val roleLevel: Int = 0,
    val sortOrder: Int = 0,
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
) {
    fun displayName(): String = name.ifBlank { "未命名角色" }

    companion object {
        /** The gender as stored: 男 or 女 for the usual spellings, else the trimmed text. */
        fun normalizeGender(gender: String): String = when (gender.trim().lowercase()) {
            "男", "男性", "m", "male" -> "男"
            "女", "女性", "f", "female" -> "女"
            else -> gender.trim()
        }
    }
}
