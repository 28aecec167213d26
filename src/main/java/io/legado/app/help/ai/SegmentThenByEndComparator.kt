/*
 * Keeps the order of the wrapped comparator and breaks its ties by end, lower first, so nested
 * wrappers build multi-key orderings.
 */
package io.legado.app.help.ai

import kotlin.comparisons.compareValues

internal class SegmentThenByEndComparator(
    private val previous: Comparator<AiReadAloudRoleService.Segment>,
) : Comparator<AiReadAloudRoleService.Segment> {
    override fun compare(o1: AiReadAloudRoleService.Segment, o2: AiReadAloudRoleService.Segment): Int {
        val result = previous.compare(o1, o2)
        if (result != 0) return result
        return compareValues(o1.end, o2.end)
    }
}
