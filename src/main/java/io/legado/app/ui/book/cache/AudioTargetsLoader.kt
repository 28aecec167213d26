/*
 * Selects one book's non-volume chapters, merges manifest resource urls into them and keeps only
 * those whose media the player cache does not hold.
 */
package io.legado.app.ui.book.cache

import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.CacheManifestHelper
import io.legado.app.help.exoplayer.ExoPlayerHelper

internal class AudioTargetsLoader(
    private val chapters: List<BookChapter>,
    private val book: Book
) {
    // Fills resource urls from the cache manifest, persists them if changed, and returns the uncached chapters
    suspend operator fun invoke() = chapters.asSequence()
        .filterNot { it.isVolume }
        .toList()
        .also {
            // The list is built first so that the chapter objects given to the merge and the
            // update are the same ones isMediaCached checks afterwards. The database update runs
            // only when the merge returns true.
            if (CacheManifestHelper.mergeResourceUrls(it, CacheManifestHelper.read(book))) {
                appDb.bookChapterDao.update(*it.toTypedArray())
            }
        }
        .asSequence()
        .filterNot { ExoPlayerHelper.isMediaCached(it.resourceUrl) }
        .toList()
}
