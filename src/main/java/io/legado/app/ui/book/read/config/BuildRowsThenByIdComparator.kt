/*
 * Chains a tie-breaker onto another comparator, ordering groups by ascending id.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.entities.ReadAloudBgmGroup

import kotlin.comparisons.compareValues

class BuildRowsThenByIdComparator<T>(private val previous: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val diff = previous.compare(a, b)
        // A nonzero earlier result wins, so id only settles exact ties.
        if (diff != 0) return diff
        return compareValues(
            (a as ReadAloudBgmGroup).id,
            (b as ReadAloudBgmGroup).id
        )
    }
}
