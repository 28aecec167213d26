/*
 * Wraps the overlay's export-and-share step as a no-argument callback.
 */
package io.legado.app.ui.book.read

internal class ExportAndShareAction(
    private val overlay: ShareNotePreviewOverlay
) : () -> Unit {
    override fun invoke() = overlay.exportAndShare()
}
