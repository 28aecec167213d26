package io.legado.app.utils

import io.legado.app.data.entities.SearchBook

object SearchBookMergeUtils {

    /**
     * [old] followed by [new]; a new book whose URL is already in the list takes the old one's
     * place, so paging never shows a book twice.
     */
    fun appendReplacing(old: List<SearchBook>, new: List<SearchBook>): List<SearchBook> {
        val merged = LinkedHashMap<String, SearchBook>()
        old.forEach { merged[it.bookUrl] = it }
        new.forEach { merged[it.bookUrl] = it }
        return merged.values.toList()
    }
}
