/*
 * Builds the cache manager's chapter rows: chapters come from the database, searched by key when
 * one is given, or, when that yields nothing, from the book's cache manifest filtered by the same
 * key. Volume entries are dropped, each remaining chapter is marked cached or not, and rows are
 * kept according to the filter.
 */
package io.legado.app.ui.book.cache

import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.help.book.CacheManifestHelper
import io.legado.app.help.book.isAudio

internal class GetChapterItemsAction(
    private val book: Book,
    private val viewModel: CacheManageViewModel,
    private val key: String?,
    private val filter: CacheChapterFilter,
    private val getCacheFileNames: (Book) -> Set<String>
) {
    operator fun invoke(): List<CacheChapterItem> {
        // Audio books skip the file-name lookup and pass an empty set to the cached check.
        val cachedFileNames = if (book.isAudio) emptySet() else getCacheFileNames(book)
        val manifest = CacheManifestHelper.read(book)
        var chapters = if (!key.isNullOrBlank()) {
            appDb.bookChapterDao.search(book.bookUrl, key)
        } else {
            appDb.bookChapterDao.getChapterList(book.bookUrl)
        }
        // 音频书将 manifest 中的 resourceUrls 合并回数据库章节对象
        if (book.isAudio && CacheManifestHelper.mergeResourceUrls(chapters, manifest)) {
            // Chapters are written back only when the merge reports a change, so an unchanged list
            // causes no database update.
            appDb.bookChapterDao.update(*chapters.toTypedArray())
        }
        val chapterEntries = chapters.takeIf { it.isNotEmpty() }
            ?: manifest?.let { filterByKey(CacheManifestHelper.toChapters(it), key) }
            ?: return emptyList()
        return chapterEntries
            .filterNot { it.isVolume }
            .mapNotNull { chapter ->
                val isCached = viewModel.isChapterCached(book, chapter, cachedFileNames, false)
                when (filter) {
                    CacheChapterFilter.CACHED -> if (isCached) CacheChapterItem(chapter, isCached) else null
                    CacheChapterFilter.UNCACHED -> if (!isCached) CacheChapterItem(chapter, isCached) else null
                    CacheChapterFilter.ALL -> CacheChapterItem(chapter, isCached)
                }
            }
    }
}
