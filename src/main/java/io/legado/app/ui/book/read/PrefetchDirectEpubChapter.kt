/*
 * Starts preloading a direct EPUB chapter into the reading view, but only while the request that
 * asked for it is still current.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.entities.Book
import io.legado.app.model.ReadBook
import io.legado.app.model.localBook.epubcore.direct.EpubDirectChapter
import io.legado.app.model.localBook.epubcore.direct.EpubDirectSession
import io.legado.app.model.localBook.epubcore.layout.EpubCoreLayoutConfig

fun ReadBookActivity.prefetchDirectEpubChapter(
    requestSeq: Long,
    bookUrl: String,
    session: EpubDirectSession,
    chapter: EpubDirectChapter,
    config: EpubCoreLayoutConfig,
) {
    val currentBook = ReadBook.book
    // Drops stale work: a newer request sequence, a different open book, or a replaced session
    // (compared by identity, not equality) means this prefetch no longer applies.
    if (requestSeq != epubCoreRequestSeq ||
        currentBook?.bookUrl != bookUrl ||
        epubDirectSession !== session
    ) {
        return
    }
    binding.epubReadView.preloadDirectChapter(session, chapter, config)
}
