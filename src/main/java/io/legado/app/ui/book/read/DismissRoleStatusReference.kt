/*
 * Function object that, when invoked, calls dismissRoleStatus on the held ReadAloudPlayerPanel.
 */
package io.legado.app.ui.book.read

internal class DismissRoleStatusReference(private val receiver: ReadAloudPlayerPanel) : () -> Unit {
    override fun invoke() {
        receiver.dismissRoleStatus()
    }
}
