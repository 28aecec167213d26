/*
 * Sorts theme entries so builtin ones come first and treats all other entries as equal.
 */
package io.legado.app.help.config

import kotlin.comparisons.compareValues

// 内置主题排最前
internal class BuiltinFirstComparator : Comparator<ThemePackageManager.Entry> {
    override fun compare(o1: ThemePackageManager.Entry, o2: ThemePackageManager.Entry): Int {
        // compareValues puts false before true, so builtin entries lead.
        return compareValues(
            o1.source != ThemePackageManager.Source.BUILTIN,
            o2.source != ThemePackageManager.Source.BUILTIN
        )
    }
}
