/*
 * Access-ordered LRU map of string keys that drops its least recently used entry beyond 24
 * entries.
 */
package io.legado.app.ui.book.read.page

private class AdvancedTitleKeysByPageMap :
    LinkedHashMap<String, String>(24, 0.75f, true) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?): Boolean {
        return size > 24
    }
}
