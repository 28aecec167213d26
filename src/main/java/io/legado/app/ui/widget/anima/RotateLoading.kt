/*
 * Draws a spinner that drives itself from onDraw: two 100-degree arcs set opposite each other,
 * moved 8 degrees on each frame, with the next frame requested only while the view is visible.
 */
package io.legado.app.ui.widget.anima

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import io.legado.app.lib.theme.accentColor
import io.legado.app.utils.dpToPx

/**
 * A loading spinner: two arcs turning round while the view is visible.
 */
class RotateLoading(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 3.dpToPx().toFloat()
        // In the layout editor a fixed colour replaces the theme accent.
        color = if (isInEditMode) 0xFF009688.toInt() else context.accentColor
    }
    private val oval = RectF()
    private var angle = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The oval is inset by the stroke width so the round-capped stroke stays inside the view.
        val inset = paint.strokeWidth
        oval.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(oval, angle, 100f, false, paint)
        canvas.drawArc(oval, angle + 180f, 100f, false, paint)
        // At 8 degrees a frame, a full turn takes 45 frames.
        angle = (angle + 8f) % 360f
        // Once the view is not visible, no further frame is requested, so the spin stops until the
        // view is drawn again.
        if (visibility == VISIBLE) postInvalidateOnAnimation()
    }
}
