/*
 * Wraps a previous comparator: its result wins, and package name only breaks ties.
 */
package io.legado.app.help.config

import kotlin.comparisons.compareValues

// 按前一步排序结果，再按包名排序
internal class PackageNameComparator(
    private val previous: Comparator<ThemePackageManager.Entry>
) : Comparator<ThemePackageManager.Entry> {
    override fun compare(o1: ThemePackageManager.Entry, o2: ThemePackageManager.Entry): Int {
        val result = previous.compare(o1, o2)
        if (result != 0) return result
        // For example, on a tie, package name "Blue" sorts before "Red" because the comparison is
        // on plain strings.
        return compareValues(o1.packageInfo.name, o2.packageInfo.name)
    }
}
