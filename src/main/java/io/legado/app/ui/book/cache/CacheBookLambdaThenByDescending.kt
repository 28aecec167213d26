package io.legado.app.ui.book.cache

/**
 * Falls back to the larger of local and remote cached counts, highest first,
 * when [previous] finds a tie.
 */
class CacheBookLambdaThenByDescending(
    private val previous: Comparator<in CacheBookItem>
) : Comparator<CacheBookItem> {

    override fun compare(a: CacheBookItem, b: CacheBookItem): Int {
        val result = previous.compare(a, b)
        if (result != 0) return result
        // Swapped arguments rank the larger of the two counts first. This is consulted only when
        // previous returns zero.
        return compareValues(
            maxOf(b.localCachedCount, b.remoteCachedCount),
            maxOf(a.localCachedCount, a.remoteCachedCount)
        )
    }
}
