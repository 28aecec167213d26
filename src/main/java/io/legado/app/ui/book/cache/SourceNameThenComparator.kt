/*
 * Orders cache items by a base comparator, breaking ties by ascending sourceName.
 */
package io.legado.app.ui.book.cache

internal class SourceNameThenComparator(
    private val base: Comparator<CacheBookItem>,
) : Comparator<CacheBookItem> {

    override fun compare(first: CacheBookItem, second: CacheBookItem): Int {
        val compare = base.compare(first, second)
        if (compare != 0) {
            return compare
        }
        // compareValues sorts a null sourceName before any non-null name.
        return compareValues(first.sourceName, second.sourceName)
    }

}
