/*
 * Stops a NestedScrollView from scrolling itself to reveal a child that is gaining focus, while
 * other scroll-to-rect requests keep the normal delta.
 */
package io.legado.app.ui.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.widget.NestedScrollView

class NoChildScrollNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : NestedScrollView(context, attrs) {

    /**
     * True only for the span of super.requestChildFocus; it is cleared afterwards so later delta
     * computations run normally.
     */
    private var requestChildFocus = false

    override fun requestChildFocus(child: View, focused: View?) {
        requestChildFocus = true
        super.requestChildFocus(child, focused)
        requestChildFocus = false
    }

    // No automatic scrolling while a child is taking focus
    override fun computeScrollDeltaToGetChildRectOnScreen(rect: Rect): Int {
        val dy = if (requestChildFocus) {
            0
        } else {
            super.computeScrollDeltaToGetChildRectOnScreen(rect)
        }
        return dy
    }

}
