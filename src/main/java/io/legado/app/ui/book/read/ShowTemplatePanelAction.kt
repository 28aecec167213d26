/*
 * Wraps the overlay's template-panel display as a no-argument callback.
 */
package io.legado.app.ui.book.read

internal class ShowTemplatePanelAction(
    private val overlay: ShareNotePreviewOverlay
) : () -> Unit {
    override fun invoke() = overlay.showTemplatePanel()
}
