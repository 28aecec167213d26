package io.legado.app.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import io.legado.app.R
import kotlin.math.max

/**
 * A pill of "liquid glass": the part of a source view that lies behind it, blurred and tinted.
 * The source is sampled once by [warmUp] (scaled down, so drawing it back up blurs it), which keeps
 * the glass stable and cheap while the content above it scrolls.
 */
class StableLiquidGlassView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val bounds = RectF()
    private val clip = Path()
    private val tint = ContextCompat.getColor(context, R.color.glass_bar)
    private var sample: Bitmap? = null

    fun warmUp(source: View) {
        if (width == 0 || height == 0 || source.width == 0 || source.height == 0) return
        val self = IntArray(2).also { getLocationInWindow(it) }
        val origin = IntArray(2).also { source.getLocationInWindow(it) }
        val bitmap = Bitmap.createBitmap(
            max(1, width / SAMPLE_SCALE),
            max(1, height / SAMPLE_SCALE),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        canvas.scale(1f / SAMPLE_SCALE, 1f / SAMPLE_SCALE)
        canvas.translate((origin[0] - self[0]).toFloat(), (origin[1] - self[1]).toFloat())
        source.draw(canvas)
        sample?.recycle()
        sample = bitmap
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        val radius = minOf(width, height) / 2f
        clip.reset()
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        sample?.let { canvas.drawBitmap(it, null, bounds, paint) }
        canvas.drawColor(tint)
        canvas.restore()
    }

    private companion object {
        const val SAMPLE_SCALE = 8
    }
}
