package io.legado.app.ui.book.cache

/** Falls back to the cached count, lowest first, when [previous] finds a tie. */
class CacheBookThenBy(
    private val previous: Comparator<in CacheBookItem>
) : Comparator<CacheBookItem> {

    override fun compare(a: CacheBookItem, b: CacheBookItem): Int {
        val result = previous.compare(a, b)
        if (result != 0) return result
        // Ties resolve with the lower cached count first.
        return compareValues(a.cachedCount, b.cachedCount)
    }
}
