/*
 * Wraps a comparator and breaks its ties by case-insensitive file name.
 */
package io.legado.app.help.ai

import java.io.File
import kotlin.comparisons.compareValues

class ThenByNameComparator(private val comparator: Comparator<File>) : Comparator<File> {
    override fun compare(a: File, b: File): Int {
        // A nonzero result from the wrapped comparator wins outright.
        comparator.compare(a, b).takeIf { it != 0 }?.let { return it }
        return compareValues(a.name.lowercase(), b.name.lowercase())
    }
}
