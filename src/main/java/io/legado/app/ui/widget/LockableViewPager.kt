/*
 * Lets a ViewPager turn paging gestures off at runtime: while swipeEnabled is false, both touch
 * hooks return false, so the pager neither intercepts nor consumes touches and leaves them to
 * other views.
 */
package io.legado.app.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class LockableViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {
    var swipeEnabled: Boolean = true
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (!swipeEnabled) false else super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (!swipeEnabled) false else super.onTouchEvent(ev)
    }
}
