/*
 * Keeps books fetched for a sourceUrl and tagUrl; by default the next page to load is 2.
 */
package io.legado.app.ui.main.explore

import io.legado.app.data.entities.SearchBook

internal data class ModernDiscoverResultCache(
    val sourceUrl: String = "",
    val tagUrl: String = "",
    val books: List<SearchBook> = emptyList(),
    val nextPage: Int = 2,
    val hasMore: Boolean = true,
    val savedAt: Long = 0L
)
