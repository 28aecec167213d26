package io.legado.app.ui.main.ai

import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import splitties.init.appCtx
import java.io.File
import java.util.UUID

/**
 * A world book: lore entries that go into the chat's context when one of their keywords comes up.
 * At most [maxEntries] entries of one book go in at a time.
 */
data class AiWorldBookConfig(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val description: String = "",
    val maxEntries: Int = 5,
    val enabled: Boolean = true,
    val entries: List<AiWorldBookEntryConfig> = emptyList(),
) {
    companion object {
        private val file get() = File(appCtx.filesDir, "ai_chat/world_books.json")

        fun all(): List<AiWorldBookConfig> =
            GSON.fromJsonObject<List<AiWorldBookConfig>>(file.takeIf { it.exists() }?.readText()).getOrNull().orEmpty()

        fun saveAll(books: List<AiWorldBookConfig>) {
            file.parentFile?.mkdirs()
            file.writeText(GSON.toJson(books))
        }

        /** The enabled entries of enabled books whose keywords occur in [text] (case ignored). */
        fun matchEntries(books: List<AiWorldBookConfig>, text: String): List<AiWorldBookEntryConfig> =
            books.filter { it.enabled }.flatMap { book ->
                book.entries.filter { entry ->
                    entry.enabled && entry.keywords.any { it.isNotBlank() && text.contains(it.trim(), ignoreCase = true) }
                }.take(book.maxEntries.coerceAtLeast(0))
            }
    }
}

/** One entry of a world book: its keywords and the text they bring in. */
data class AiWorldBookEntryConfig(
    val id: String = UUID.randomUUID().toString(),
    val title: String = "",
    val keywords: List<String> = emptyList(),
    val content: String = "",
    val enabled: Boolean = true,
)
