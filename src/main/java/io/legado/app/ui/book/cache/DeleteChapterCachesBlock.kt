/*
 * Removes the cached content of the given chapters for one book, also clearing each chapter's
 * player media cache for audio books. It then refreshes the book's manifest.
 */
package io.legado.app.ui.book.cache

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.BookHelp
import io.legado.app.help.book.isAudio
import io.legado.app.help.exoplayer.ExoPlayerHelper

internal class DeleteChapterCachesBlock(
    private val chapters: List<BookChapter>,
    private val viewModel: CacheManageViewModel,
    private val book: Book
) {
    operator fun invoke() {
        // An empty list returns early and skips the manifest refresh.
        if (chapters.isEmpty()) return
        chapters.forEach {
            if (book.isAudio) {
                ExoPlayerHelper.removeMediaCache(it.resourceUrl)
            }
            BookHelp.delChapterCache(book, it)
        }
        viewModel.refreshManifest(book)
    }
}
