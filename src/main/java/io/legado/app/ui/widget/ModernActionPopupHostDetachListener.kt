package io.legado.app.ui.widget

import android.view.View
import kotlin.jvm.internal.Ref

class ModernActionPopupHostDetachListener internal constructor(
    private val handle: Ref.ObjectRef<ModernActionPopup.Handle?>
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) = Unit

    /**
     * When the host leaves the window the popup is dismissed; a null handle is ignored.
     */
    override fun onViewDetachedFromWindow(v: View) {
        handle.element?.dismiss()
    }
}
