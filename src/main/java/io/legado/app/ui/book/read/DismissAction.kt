/*
 * Adapts the overlay's dismiss call into a no-argument callback.
 */
package io.legado.app.ui.book.read

internal class DismissAction(
    private val overlay: ShareNotePreviewOverlay
) : () -> Unit {
    override fun invoke() = overlay.dismiss()
}
