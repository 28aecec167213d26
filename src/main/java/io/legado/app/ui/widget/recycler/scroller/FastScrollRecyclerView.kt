package io.legado.app.ui.widget.recycler.scroller

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.legado.app.lib.theme.accentColor
import io.legado.app.utils.dpToPx

/**
 * A vertical list with a thumb on its right edge: dragging the thumb jumps through the list.
 */
class FastScrollRecyclerView(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = if (isInEditMode) 0xFF009688.toInt() else context.accentColor
    }
    private val thumbWidth = 6.dpToPx().toFloat()
    private val thumbHeight = 48.dpToPx().toFloat()
    private val touchWidth = 28.dpToPx().toFloat()
    private val thumbRect = RectF()
    private var dragging = false

    private fun scrollFraction(): Float {
        val range = computeVerticalScrollRange() - computeVerticalScrollExtent()
        return if (range <= 0) 0f else computeVerticalScrollOffset().toFloat() / range
    }

    private fun canFastScroll(): Boolean =
        computeVerticalScrollRange() > height * 2 && (adapter?.itemCount ?: 0) > 0

    override fun draw(c: Canvas) {
        super.draw(c)
        if (!canFastScroll()) return
        val top = scrollFraction() * (height - thumbHeight)
        thumbRect.set(width - thumbWidth, top, width.toFloat(), top + thumbHeight)
        c.drawRoundRect(thumbRect, thumbWidth / 2, thumbWidth / 2, thumbPaint)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN && canFastScroll() && e.x >= width - touchWidth) {
            dragging = true
            return true
        }
        return super.onInterceptTouchEvent(e)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (!dragging) return super.onTouchEvent(e)
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val fraction = (e.y / height).coerceIn(0f, 1f)
                val count = adapter?.itemCount ?: 0
                val position = ((count - 1) * fraction).toInt()
                (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
                    ?: scrollToPosition(position)
                invalidate()
            }
            else -> dragging = false
        }
        return true
    }
}
