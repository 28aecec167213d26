/*
 * Draws a loading stripe that animates itself: while loading, each frame places the stripe by the
 * time elapsed since isAutoLoading was last set and then asks for the next frame. When loading is
 * off, onDraw draws nothing and requests no frame, so the loop stops.
 */
package io.legado.app.ui.widget.anima

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import io.legado.app.lib.theme.accentColor

/**
 * A thin bar that runs a moving stripe while [isAutoLoading] is on, and is empty otherwise.
 */
class RefreshProgressBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // In the layout editor a fixed colour replaces the theme accent.
        color = if (isInEditMode) 0xFF009688.toInt() else context.accentColor
    }
    private var startTime = 0L

    var isAutoLoading: Boolean = false
        set(value) {
            field = value
            // Any assignment, on or off, restarts the stripe from the left edge.
            startTime = System.currentTimeMillis()
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!isAutoLoading) return
        val w = width.toFloat()
        // phase runs from 0 to 1 over each 1200 ms cycle, and the stripe, a third of the width
        // wide, slides from fully off the left edge to fully off the right. On a 300px bar at
        // phase 0.5, left is -100 + 400 × 0.5 = 100.
        val phase = ((System.currentTimeMillis() - startTime) % DURATION) / DURATION.toFloat()
        val stripe = w / 3f
        val left = -stripe + (w + stripe) * phase
        canvas.drawRect(left, 0f, left + stripe, height.toFloat(), paint)
        // Each frame schedules the next one as long as loading stays on.
        postInvalidateOnAnimation()
    }

    private companion object {
        const val DURATION = 1200L
    }
}
