/*
 * Orders segments by confidence in ascending order, so a sort puts the least confident segment
 * first.
 */
package io.legado.app.help.ai

import kotlin.comparisons.compareValues

class SegmentConfidenceComparator : Comparator<AiReadAloudRoleService.Segment> {
    override fun compare(
        left: AiReadAloudRoleService.Segment,
        right: AiReadAloudRoleService.Segment
    ): Int {
        return compareValues(left.confidence, right.confidence)
    }
}
