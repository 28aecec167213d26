package io.legado.app.ui.book.cache

/** Falls back to the cached count, highest first, when [previous] finds a tie. */
class CacheBookLambdaThenByDescendingSecond(
    private val previous: Comparator<in CacheBookItem>
) : Comparator<CacheBookItem> {

    override fun compare(a: CacheBookItem, b: CacheBookItem): Int {
        val result = previous.compare(a, b)
        if (result != 0) return result
        // Swapping a and b puts the higher cached count first among ties.
        return compareValues(b.cachedCount, a.cachedCount)
    }
}
