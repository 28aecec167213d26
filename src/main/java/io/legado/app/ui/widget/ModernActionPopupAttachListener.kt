/*
 * Implements both attach-state callbacks as no-ops, so registering it changes nothing.
 */
package io.legado.app.ui.widget

import android.view.View

class ModernActionPopupAttachListener internal constructor() : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) = Unit

    override fun onViewDetachedFromWindow(v: View) = Unit
}
