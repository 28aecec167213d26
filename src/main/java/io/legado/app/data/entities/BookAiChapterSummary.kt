package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cached AI summary of one chapter, keyed by cacheKey; contentHash tells whether the chapter
 * text it was made from has changed.
 */
@Entity(tableName = "book_ai_chapter_summaries")
data class BookAiChapterSummary(
    @PrimaryKey
    val cacheKey: String,
    val bookUrl: String,
    val bookName: String,
    val chapterIndex: Int,
    val chapterKey: String,
    val chapterTitle: String,
    val contentHash: String,
    val modelId: String,
    val modelName: String,
    val summary: String,
    val createdAt: Long,
    val updatedAt: Long,
)
