package io.legado.app.help.ai

import io.legado.app.help.readaloud.role.ReadAloudRoleUnit

import java.util.Comparator

import kotlin.comparisons.compareValues

/**
 * Wraps another comparator and orders role units by firstStart, ascending, only when that
 * comparator reports a tie.
 */
class ThenByFirstStartComparator(
    private val thenBy: Comparator<ReadAloudRoleUnit>
) : Comparator<ReadAloudRoleUnit> {
    override fun compare(a: ReadAloudRoleUnit, b: ReadAloudRoleUnit): Int {
        val result = thenBy.compare(a, b)
        // Any nonzero result from the wrapped comparator decides the order on its own.
        if (result != 0) return result
        return compareValues(a.firstStart, b.firstStart)
    }
}
