/*
 * Wraps another comparator and breaks its ties by remoteUpdatedAt, newest first, because o2 is
 * compared before o1.
 */
package io.legado.app.help.config

import io.legado.app.help.config.BubblePackageManager.Entry

internal class BubblePackageManagerRemoteUpdatedAtThenComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val comparison = comparator.compare(o1, o2)
        if (comparison != 0) return comparison
        // For example, on a tie, timestamps 200 and 100 put the 200 entry first.
        return compareValues((o2 as Entry).remoteUpdatedAt, (o1 as Entry).remoteUpdatedAt)
    }
}
