/*
 * Function object that, when invoked, calls hideRoleDetail on the held ReadAloudPlayerPanel.
 */
package io.legado.app.ui.book.read

internal class HideRoleDetailReference(private val receiver: ReadAloudPlayerPanel) : () -> Unit {
    override fun invoke() {
        receiver.hideRoleDetail()
    }
}
