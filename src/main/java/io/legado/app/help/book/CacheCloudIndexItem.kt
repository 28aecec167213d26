package io.legado.app.help.book

/** One cache package in the cloud: its file name under the cache folder and the book it holds. */
data class CacheCloudIndexItem(
    val fileName: String = "",
    val bookUrl: String = "",
    val name: String = "",
    val author: String = "",
    val originName: String = "",
    val mode: String = "",
    val cachedChapterCount: Int = 0,
    val updatedAt: Long = 0,
)

/** The cloud's list of cache packages ("cache/index.json"). */
data class CacheCloudIndex(val items: List<CacheCloudIndexItem> = emptyList())
