/*
 * Chains a tie-breaker after a given comparator, so items it reports equal are ordered by the
 * Pair's File name, ascending.
 */
package io.legado.app.help.config

import java.io.File
import kotlin.Pair
import kotlin.comparisons.compareValues

class FindRedNavigationIconThenBy1<T>(
    private val thenBy: Comparator<Any?>,
) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        val previousCompare = thenBy.compare(a, b)
        if (previousCompare != 0) return previousCompare
        return compareValues((a as Pair<Int, File>).second.name, (b as Pair<Int, File>).second.name)
    }
}
