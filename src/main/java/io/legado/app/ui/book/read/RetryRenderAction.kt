/*
 * Wraps the overlay's render retry as a no-argument callback.
 */
package io.legado.app.ui.book.read

internal class RetryRenderAction(
    private val overlay: ShareNotePreviewOverlay
) : () -> Unit {
    override fun invoke() = overlay.retryRender()
}
