package io.legado.app.ui.book.cache

/** Orders books by the larger of local and remote cached counts, lowest first. */
class CacheBookCompareBy : Comparator<CacheBookItem> {

    /**
     * Local 3 and remote 7 rank as 7, so that book sorts after one scoring 5.
     */
    override fun compare(a: CacheBookItem, b: CacheBookItem): Int {
        return compareValues(
            maxOf(a.localCachedCount, a.remoteCachedCount),
            maxOf(b.localCachedCount, b.remoteCachedCount)
        )
    }
}
