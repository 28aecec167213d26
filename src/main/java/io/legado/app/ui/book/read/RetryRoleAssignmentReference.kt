/*
 * Function object that, when invoked, calls retryRoleAssignment on the held ReadAloudPlayerPanel.
 */
package io.legado.app.ui.book.read

internal class RetryRoleAssignmentReference(private val receiver: ReadAloudPlayerPanel) : () -> Unit {
    override fun invoke() {
        receiver.retryRoleAssignment()
    }
}
