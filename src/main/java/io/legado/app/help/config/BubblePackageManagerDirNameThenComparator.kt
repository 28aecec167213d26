/*
 * Wraps another comparator and, only when it reports a tie, orders the two items by their Entry
 * dirName in natural order.
 */
package io.legado.app.help.config

import io.legado.app.help.config.BubblePackageManager.Entry

internal class BubblePackageManagerDirNameThenComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val comparison = comparator.compare(o1, o2)
        if (comparison != 0) return comparison
        // Both items are cast to Entry, so sorting anything else with this comparator throws
        // ClassCastException.
        return compareValues((o1 as Entry).dirName, (o2 as Entry).dirName)
    }
}
