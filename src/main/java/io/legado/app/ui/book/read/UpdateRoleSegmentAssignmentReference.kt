/*
 * Function object passing a preview segment, two Strings and a Long to the panel's
 * updateRoleSegmentAssignment.
 */
package io.legado.app.ui.book.read

import io.legado.app.help.ai.AiReadAloudRolePreviewSegment

internal class UpdateRoleSegmentAssignmentReference(private val receiver: ReadAloudPlayerPanel) :
    (AiReadAloudRolePreviewSegment, String, Long, String) -> Unit {
    /**
     * All four arguments go through unchanged and in the same order.
     */
    override fun invoke(p1: AiReadAloudRolePreviewSegment, p2: String, p3: Long, p4: String) {
        receiver.updateRoleSegmentAssignment(p1, p2, p3, p4)
    }
}
