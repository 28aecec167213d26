/*
 * Wraps a previous comparator: its result wins, and directory name only breaks ties.
 */
package io.legado.app.help.config

import kotlin.comparisons.compareValues

// 按前一步排序结果，再按目录名排序
internal class DirNameComparator(
    private val previous: Comparator<ThemePackageManager.Entry>
) : Comparator<ThemePackageManager.Entry> {
    override fun compare(o1: ThemePackageManager.Entry, o2: ThemePackageManager.Entry): Int {
        val result = previous.compare(o1, o2)
        if (result != 0) return result
        // For example, on a tie, dirName "a" against "b" gives a negative result, so "a" sorts
        // first.
        return compareValues(o1.dirName, o2.dirName)
    }
}
