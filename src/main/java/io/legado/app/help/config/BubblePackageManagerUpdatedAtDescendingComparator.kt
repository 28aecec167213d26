/*
 * Orders entries by config.updatedAt, newest first, by comparing the second item against the
 * first.
 */
package io.legado.app.help.config

import io.legado.app.help.config.BubblePackageManager.Entry

internal class BubblePackageManagerUpdatedAtDescendingComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as Entry).config.updatedAt, (o1 as Entry).config.updatedAt)
    }
}
