/*
 * Orders ReadAloudBgmGroup items by ascending sortOrder; both elements are cast, so every element
 * must be that type.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.entities.ReadAloudBgmGroup

import kotlin.comparisons.compareValues

class BuildRowsSortOrderComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (a as ReadAloudBgmGroup).sortOrder,
        (b as ReadAloudBgmGroup).sortOrder
    )
}
