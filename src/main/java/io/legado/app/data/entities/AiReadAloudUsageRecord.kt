package io.legado.app.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One logged AI read-aloud request: what it was for, what it cost and how it ended.
 */
@Entity(tableName = "ai_read_aloud_usage_records")
data class AiReadAloudUsageRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val type: String = "",
    val status: String = "",
    val bookUrl: String = "",
    val bookName: String = "",
    val chapterTitle: String = "",
    val chapterIndex: Int = 0,
    val cacheKey: String = "",
    val batchName: String = "",
    val providerName: String = "",
    val modelId: String = "",
    val elapsedMillis: Long = 0,
    val requestCount: Int = 0,
    val inputTokens: Int = 0,
    val cachedInputTokens: Int = 0,
    val outputTokens: Int = 0,
    val totalTokens: Int = 0,
    val summary: String = "",
    val error: String = "",
    val createdAt: Long = System.currentTimeMillis(),
)
