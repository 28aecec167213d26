/*
 * Wraps a popup handle as a no-argument function that dismisses it.
 */
package io.legado.app.ui.widget

internal class ModernActionPopupDismissRef(
    private val handle: ModernActionPopup.Handle
) : () -> Unit {
    override fun invoke() {
        handle.dismiss()
    }
}
