/*
 * Enabled from construction, it dismisses the popup in the shared handle reference on a back
 * press; a null handle does nothing.
 */
package io.legado.app.ui.widget

import androidx.activity.OnBackPressedCallback
import kotlin.jvm.internal.Ref

class ModernActionPopupBackCallback internal constructor(
    private val handle: Ref.ObjectRef<ModernActionPopup.Handle?>
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        handle.element?.dismiss()
    }
}
