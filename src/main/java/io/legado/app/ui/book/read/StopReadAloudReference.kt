/*
 * Function object that, when invoked, calls stopReadAloud on the held ReadAloudPlayerPanel.
 */
package io.legado.app.ui.book.read

internal class StopReadAloudReference(private val receiver: ReadAloudPlayerPanel) : () -> Unit {
    override fun invoke() {
        receiver.stopReadAloud()
    }
}
