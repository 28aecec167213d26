package io.legado.app.ui.book.read


/** Sets the panel's display mode (DisplayMode is nested in ReadAloudPlayerPanel). */
internal class SetModeReference(private val receiver: ReadAloudPlayerPanel) : (ReadAloudPlayerPanel.DisplayMode) -> Unit {
    override fun invoke(p1: ReadAloudPlayerPanel.DisplayMode) {
        receiver.setMode(p1)
    }
}
