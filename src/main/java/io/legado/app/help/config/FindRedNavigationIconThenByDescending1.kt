/*
 * Chains a tie-breaker after a given comparator, so items it reports equal are ordered by File
 * name length.
 */
package io.legado.app.help.config

import java.io.File
import kotlin.Pair
import kotlin.comparisons.compareValues

class FindRedNavigationIconThenByDescending1<T>(
    private val thenByDescending: Comparator<Any?>,
) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        val previousCompare = thenByDescending.compare(a, b)
        if (previousCompare != 0) return previousCompare
        // The swapped arguments give longest-first order: lengths 5 and 3 give a negative result,
        // placing the 5 first.
        return compareValues((b as Pair<Int, File>).second.name.length, (a as Pair<Int, File>).second.name.length)
    }
}
