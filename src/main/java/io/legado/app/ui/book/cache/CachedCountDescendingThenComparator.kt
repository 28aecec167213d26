/*
 * Orders cache items by a base comparator, breaking ties by putting the item with the larger
 * cachedCount first.
 */
package io.legado.app.ui.book.cache

private class CachedCountDescendingThenComparator(
    private val base: Comparator<CacheBookItem>,
) : Comparator<CacheBookItem> {

    override fun compare(first: CacheBookItem, second: CacheBookItem): Int {
        val compare = base.compare(first, second)
        if (compare != 0) {
            return compare
        }
        // Arguments are swapped for descending order: with equal base results, counts 5 and 3 put
        // the 5 item first.
        return compareValues(second.cachedCount, first.cachedCount)
    }

}
