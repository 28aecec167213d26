/*
 * Wraps the overlay's export-and-save step as a no-argument callback.
 */
package io.legado.app.ui.book.read

internal class ExportAndSaveAction(
    private val overlay: ShareNotePreviewOverlay
) : () -> Unit {
    override fun invoke() = overlay.exportAndSave()
}
