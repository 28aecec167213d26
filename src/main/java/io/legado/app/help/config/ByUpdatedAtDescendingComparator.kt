/*
 * Sorts cover entries by a base comparator first, and on a tie puts the more recently updated
 * entry first.
 */
package io.legado.app.help.config

class ByUpdatedAtDescendingComparator(
    private val base: Comparator<CoverCollectionManager.Entry>
) : Comparator<CoverCollectionManager.Entry> {
    override fun compare(
        o1: CoverCollectionManager.Entry,
        o2: CoverCollectionManager.Entry
    ): Int {
        val result = base.compare(o1, o2)
        if (result != 0) return result
        // A remote-only entry uses the remote timestamp. Any other source, such as BOTH, uses the
        // local collection's updatedAt.
        val updatedAt1 = if (o1.source == CoverCollectionManager.Source.REMOTE) {
            o1.remoteUpdatedAt
        } else {
            o1.collection.updatedAt
        }
        val updatedAt2 = if (o2.source == CoverCollectionManager.Source.REMOTE) {
            o2.remoteUpdatedAt
        } else {
            o2.collection.updatedAt
        }
        // The arguments are swapped to get descending order. For 200 versus 100,
        // compareValues(100, 200) is below zero, so the 200 entry sorts first.
        return compareValues(updatedAt2, updatedAt1)
    }
}
