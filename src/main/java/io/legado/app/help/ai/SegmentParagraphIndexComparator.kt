/*
 * Orders segments by paragraphIndex alone; it serves as the base ordering for the start and end
 * tie-breakers.
 */
package io.legado.app.help.ai

import kotlin.comparisons.compareValues

internal class SegmentParagraphIndexComparator : Comparator<AiReadAloudRoleService.Segment> {
    override fun compare(o1: AiReadAloudRoleService.Segment, o2: AiReadAloudRoleService.Segment): Int {
        return compareValues(o1.paragraphIndex, o2.paragraphIndex)
    }
}
