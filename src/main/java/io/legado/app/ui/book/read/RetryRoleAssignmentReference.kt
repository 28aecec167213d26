package io.legado.app.ui.book.read

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Descriptor ()V means retryRoleAssignment takes no arguments and returns nothing.
 */
internal class RetryRoleAssignmentReference(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, ReadAloudPlayerPanel::class.java, "retryRoleAssignment", "retryRoleAssignment()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as ReadAloudPlayerPanel).retryRoleAssignment()
    }
}
