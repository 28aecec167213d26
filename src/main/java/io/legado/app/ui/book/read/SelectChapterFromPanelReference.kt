/*
 * Function object passing its Int argument unchanged to the panel's selectChapterFromPanel.
 */
package io.legado.app.ui.book.read

internal class SelectChapterFromPanelReference(private val receiver: ReadAloudPlayerPanel) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        receiver.selectChapterFromPanel(p1)
    }
}
