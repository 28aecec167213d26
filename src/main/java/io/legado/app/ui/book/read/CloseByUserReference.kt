/*
 * Function object that, when invoked, calls closeByUser on the held ReadAloudPlayerPanel.
 */
package io.legado.app.ui.book.read

internal class CloseByUserReference(private val receiver: ReadAloudPlayerPanel) : () -> Unit {
    override fun invoke() {
        receiver.closeByUser()
    }
}
