package io.legado.app.ui.book.cache

/** Falls back to the cached count, highest first, when [previous] finds a tie. */
class CacheBookThenByDescending(
    private val previous: Comparator<in CacheBookItem>
) : Comparator<CacheBookItem> {

    override fun compare(a: CacheBookItem, b: CacheBookItem): Int {
        val result = previous.compare(a, b)
        if (result != 0) return result
        // Arguments are swapped so ties resolve with the higher cached count first.
        return compareValues(b.cachedCount, a.cachedCount)
    }
}
