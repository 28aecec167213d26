/*
 * Draws the grid by walking one day at a time from firstDay to today, placing each day in its
 * weekday row and moving to the next column after each Sunday. setData stores the read times and
 * the goal and asks for a redraw, and onDraw reads them on the next pass. The height is measured
 * from the width, so a cell is a square.
 */
package io.legado.app.ui.about

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import io.legado.app.lib.theme.accentColor
import io.legado.app.utils.ColorUtils
import java.time.LocalDate
import kotlin.math.min

/**
 * The reading heatmap: one cell a day, a column a week (Monday on top), the last [WEEKS] weeks up
 * to today; the more of the daily goal a day reached, the stronger its colour.
 */
class ReadHeatmapView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var days: Map<LocalDate, Long> = emptyMap()
    /**
     * Starts at 1, and setData keeps it at least 1, so the ratio in onDraw never divides by zero.
     */
    private var goalMillis = 1L
    private val accent = context.accentColor

    /** The first day the grid shows. */
    val firstDay: LocalDate
        get() = LocalDate.now().minusWeeks(WEEKS - 1L).with(java.time.DayOfWeek.MONDAY)

    fun setData(readTimeByDay: Map<LocalDate, Long>, dailyGoalMillis: Long) {
        days = readTimeByDay
        goalMillis = dailyGoalMillis.coerceAtLeast(1)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Seven rows over WEEKS columns: a 360px-wide view is 140px tall, which gives 20px cells.
        setMeasuredDimension(width, width * 7 / WEEKS)
    }

    override fun onDraw(canvas: Canvas) {
        // The smaller side wins, so cells stay square even when the parent forces another height.
        val cell = min(width.toFloat() / WEEKS, height / 7f)
        val gap = cell / 6
        val today = LocalDate.now()
        var day = firstDay
        var column = 0
        while (!day.isAfter(today)) {
            val row = day.dayOfWeek.value - 1
            // A day with 30 minutes read against a 60-minute goal gives 0.5, so its alpha is 0.25
            // + 0.375 = 0.625. Any time over the goal is capped at 1.
            val ratio = ((days[day] ?: 0L).toFloat() / goalMillis).coerceIn(0f, 1f)
            paint.color = if (ratio == 0f) ColorUtils.withAlpha(accent, 0.08f)
            else ColorUtils.withAlpha(accent, 0.25f + 0.75f * ratio)
            rect.set(column * cell + gap / 2, row * cell + gap / 2, (column + 1) * cell - gap / 2, (row + 1) * cell - gap / 2)
            canvas.drawRoundRect(rect, gap, gap, paint)
            // firstDay is a Monday, so each column starts at row 0. The column of today may be
            // only partly filled.
            if (row == 6) column++
            day = day.plusDays(1)
        }
    }

    companion object {
        const val WEEKS = 18
    }
}
