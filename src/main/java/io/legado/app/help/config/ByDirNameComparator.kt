/*
 * Sorts cover entries by a base comparator first, and compares directory names only when that
 * comparator reports a tie.
 */
package io.legado.app.help.config

class ByDirNameComparator(
    private val base: Comparator<CoverCollectionManager.Entry>
) : Comparator<CoverCollectionManager.Entry> {
    override fun compare(
        o1: CoverCollectionManager.Entry,
        o2: CoverCollectionManager.Entry
    ): Int {
        val result = base.compare(o1, o2)
        // Only ties fall through: a base result of -1, for example, is returned untouched.
        if (result != 0) return result
        return compareValues(o1.dirName, o2.dirName)
    }
}
