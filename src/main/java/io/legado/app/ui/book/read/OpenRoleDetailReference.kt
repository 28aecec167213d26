/*
 * Function object that, when invoked, calls openRoleDetail on the held ReadAloudPlayerPanel.
 */
package io.legado.app.ui.book.read

internal class OpenRoleDetailReference(private val receiver: ReadAloudPlayerPanel) : () -> Unit {
    override fun invoke() {
        receiver.openRoleDetail()
    }
}
