package io.legado.app.help.book.library

/**
 * One version of a chapter in the cloud library: the text one source gave, stored under the book
 * key [bookKey] (the shared one or the book's own) and listed in that chapter's manifest.
 */
data class LibraryCloudChapterVersion(
    val bookKey: String,
    val chapterKey: String,
    val sourceName: String,
    val contentHash: String,
    val size: Int,
    val updatedAt: Long,
    val current: Boolean,
)
