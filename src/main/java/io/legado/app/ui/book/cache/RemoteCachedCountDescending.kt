/*
 * Sorts cache items by their larger cached count, highest first.
 */
package io.legado.app.ui.book.cache

private class RemoteCachedCountDescending : Comparator<CacheBookItem> {

    override fun compare(first: CacheBookItem, second: CacheBookItem): Int {
        // With local 2 and remote 7, an item ranks as 7, so it comes before an item ranked 5.
        return compareValues(
            Math.max(second.localCachedCount, second.remoteCachedCount),
            Math.max(first.localCachedCount, first.remoteCachedCount)
        )
    }

}
