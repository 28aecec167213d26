package io.legado.app.ui.book.cache

/** Orders books by the larger of local and remote cached counts, highest first. */
class CacheBookCompareByDescending : Comparator<CacheBookItem> {

    /**
     * Swapped arguments sort descending. Local 3 and remote 7 rank as 7, ahead of a book scoring
     * 5.
     */
    override fun compare(a: CacheBookItem, b: CacheBookItem): Int {
        return compareValues(
            maxOf(b.localCachedCount, b.remoteCachedCount),
            maxOf(a.localCachedCount, a.remoteCachedCount)
        )
    }
}
