package io.legado.app.ui.book.cache

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.CacheManifestHelper

/** The cache manager's tabs. */
enum class CacheManageMode { BOOKS, AUDIO, MANGA }

/** How a package meets what is here: MERGE keeps local files, OVERWRITE lets the package's win. */
enum class CacheSyncStrategy { MERGE, OVERWRITE }

enum class CacheChapterFilter { ALL, CACHED, UNCACHED }

data class CacheChapterItem(val chapter: BookChapter, val isCached: Boolean)

/**
 * A row of the cache manager: a book with its local cache and its cloud package
 * ([remoteFileName], null when it has none).
 */
data class CacheBookItem(
    val book: Book,
    val mode: CacheManageMode,
    val manifest: CacheManifestHelper.Manifest?,
    val localCachedCount: Int,
    val remoteCachedCount: Int = 0,
    val cachedCount: Int = maxOf(localCachedCount, remoteCachedCount),
    val sourceName: String = book.originName,
    val remoteFileName: String? = null,
)

/** An audio book's package manifest ("manifest.json"): its chapters' media addresses. */
data class AudioCacheManifest(
    val bookUrl: String = "",
    val name: String = "",
    val author: String = "",
    val resourceUrls: Map<Int, String> = emptyMap(),
)

/** The chapters whose title holds [key] (all for a blank key). */
internal fun filterByKey(chapters: List<BookChapter>, key: String?): List<BookChapter> =
    if (key.isNullOrBlank()) chapters else chapters.filter { it.title.contains(key) }
