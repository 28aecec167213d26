/*
 * Keeps the wrapped comparator's order and breaks ties by start, ascending; for example, paragraph
 * index, then start, then end when nested.
 */
package io.legado.app.help.ai

import kotlin.comparisons.compareValues

internal class SegmentThenByStartComparator(
    private val previous: Comparator<AiReadAloudRoleService.Segment>,
) : Comparator<AiReadAloudRoleService.Segment> {
    override fun compare(o1: AiReadAloudRoleService.Segment, o2: AiReadAloudRoleService.Segment): Int {
        val result = previous.compare(o1, o2)
        if (result != 0) return result
        return compareValues(o1.start, o2.start)
    }
}
