/*
 * Function object passing its Int argument unchanged to the panel's setTimer.
 */
package io.legado.app.ui.book.read

internal class SetTimerReference(private val receiver: ReadAloudPlayerPanel) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        receiver.setTimer(p1)
    }
}
