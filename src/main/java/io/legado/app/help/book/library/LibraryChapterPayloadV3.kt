package io.legado.app.help.book.library

/** A chapter's text in the cloud library (v3), as stored encrypted at a version's path. */
data class LibraryChapterPayloadV3(
    val sourceName: String = "",
    val sourceUrl: String = "",
    val contentHash: String = "",
    val content: String = "",
    val updatedAt: Long = 0L,
)
