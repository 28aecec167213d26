/*
 * Wraps the overlay's action-panel display as a no-argument callback.
 */
package io.legado.app.ui.book.read

internal class ShowActionPanelAction(
    private val overlay: ShareNotePreviewOverlay
) : () -> Unit {
    override fun invoke() = overlay.showActionPanel()
}
