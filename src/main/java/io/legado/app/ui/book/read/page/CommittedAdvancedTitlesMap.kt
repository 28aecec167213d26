/*
 * Access-ordered LRU cache of committed advanced titles by string key, keeping at most six
 * entries.
 */
package io.legado.app.ui.book.read.page

internal class CommittedAdvancedTitlesMap :
    LinkedHashMap<String, PageView.CommittedAdvancedTitle>(6, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, PageView.CommittedAdvancedTitle>?): Boolean {
        return size > 6
    }
}
