/*
 * Orders RectF values by ascending top edge, so rectangles higher on screen sort first.
 */
package io.legado.app.ui.book.read.epub

import android.graphics.RectF

import java.util.Comparator

import kotlin.comparisons.compareValues

class ReportSelectionComparator<T> : Comparator<RectF> {
    override fun compare(
        a: RectF,
        b: RectF
    ): Int = compareValues(a.top, b.top)
}
