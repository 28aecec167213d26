/*
 * Wraps the overlay's template-management opener as a no-argument callback.
 */
package io.legado.app.ui.book.read

internal class OpenTemplateManageAction(
    private val overlay: ShareNotePreviewOverlay
) : () -> Unit {
    override fun invoke() = overlay.openTemplateManage()
}
