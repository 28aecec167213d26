/*
 * Wraps a previous comparator: its result wins, and ties put remote entries after all other
 * entries.
 */
package io.legado.app.help.config

import kotlin.comparisons.compareValues

// 按前一步排序结果，再把云端主题排在其他主题后面
internal class ThemeRemoteLastComparator(
    private val previous: Comparator<ThemePackageManager.Entry>
) : Comparator<ThemePackageManager.Entry> {
    override fun compare(o1: ThemePackageManager.Entry, o2: ThemePackageManager.Entry): Int {
        val result = previous.compare(o1, o2)
        if (result != 0) return result
        // false sorts before true, so on a tie a local entry against a remote one gives a negative
        // result.
        return compareValues(
            o1.source == ThemePackageManager.Source.REMOTE,
            o2.source == ThemePackageManager.Source.REMOTE
        )
    }
}
