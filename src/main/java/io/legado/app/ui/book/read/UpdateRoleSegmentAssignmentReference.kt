package io.legado.app.ui.book.read

import io.legado.app.help.ai.AiReadAloudRolePreviewSegment
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 4 matches the descriptor, with segment, String, J for the Long, then String. Function4's
 * type parameters must follow the same order.
 */
internal class UpdateRoleSegmentAssignmentReference(receiver: Any?) :
    FunctionReferenceImpl(
        4,
        receiver,
        ReadAloudPlayerPanel::class.java,
        "updateRoleSegmentAssignment",
        "updateRoleSegmentAssignment(Lio/legado/app/help/ai/AiReadAloudRolePreviewSegment;Ljava/lang/String;JLjava/lang/String;)V",
        0
    ),
    Function4<AiReadAloudRolePreviewSegment, String, Long, String, Unit> {
    override fun invoke(p1: AiReadAloudRolePreviewSegment, p2: String, p3: Long, p4: String) {
        (receiver as ReadAloudPlayerPanel).updateRoleSegmentAssignment(p1, p2, p3, p4)
    }
}
