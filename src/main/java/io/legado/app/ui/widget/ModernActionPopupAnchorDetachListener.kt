/*
 * Dismisses the popup held in the shared handle reference when the watched anchor view detaches
 * from its window; a null handle is skipped.
 */
package io.legado.app.ui.widget

import android.view.View
import kotlin.jvm.internal.Ref

class ModernActionPopupAnchorDetachListener internal constructor(
    private val handle: Ref.ObjectRef<ModernActionPopup.Handle?>
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) = Unit

    override fun onViewDetachedFromWindow(v: View) {
        handle.element?.dismiss()
    }
}
