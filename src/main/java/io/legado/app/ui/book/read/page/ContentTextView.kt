/*
 * Paints one TextPage with ChapterProvider's shared paints. Each line is drawn at x 0 on its
 * baseline, above an optional rectangle marking the highlighted chapter range. Size changes go to
 * the enclosing PageView, which may lay chapters out again.
 */
package io.legado.app.ui.book.read.page

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import io.legado.app.R
import io.legado.app.ui.book.read.page.entities.TextPage
import io.legado.app.ui.book.read.page.provider.ChapterProvider

/**
 * Draws the lines of one page; its size is the size that chapters are laid out for.
 */
class ContentTextView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var textPage: TextPage? = null
        private set

    /** The chapter range [start, end) drawn highlighted, e.g. an in-book search hit. */
    var highlight: IntRange? = null

    private val highlightPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.read_search_highlight)
    }

    /**
     * Colours ChapterProvider's shared paints, which every view drawing with them also uses.
     */
    init {
        val color = ContextCompat.getColor(context, R.color.read_text)
        ChapterProvider.contentPaint.color = color
        ChapterProvider.titlePaint.color = color
    }

    fun setContent(page: TextPage?) {
        textPage = page
        invalidate()
    }

    /**
     * The new size reaches PageView only when it is this view's grandparent.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        (parent?.parent as? PageView)?.onContentSizeChanged(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val page = textPage ?: return
        page.lines.forEach { line ->
            val paint = if (line.isTitle) ChapterProvider.titlePaint else ChapterProvider.contentPaint
            // The range is moved to line-local offsets and clamped. Range 10..14 on an 8-character
            // line at chapterPos 12 gives start 0 and end 3, because last is inclusive.
            highlight?.let { range ->
                val start = (range.first - line.chapterPos).coerceIn(0, line.text.length)
                val end = (range.last + 1 - line.chapterPos).coerceIn(0, line.text.length)
                if (start < end) {
                    // Widths are measured from the line start because the text is drawn at x 0.
                    val left = paint.measureText(line.text, 0, start)
                    val right = paint.measureText(line.text, 0, end)
                    canvas.drawRect(
                        left, line.baseline + paint.ascent(), right, line.baseline + paint.descent(),
                        highlightPaint
                    )
                }
            }
            // The text is drawn after the rectangle, so the highlight lies behind it.
            canvas.drawText(line.text, 0f, line.baseline, paint)
        }
    }
}
