package io.legado.app.ui.book.read.page

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import io.legado.app.model.ReadBook

/**
 * The reading area: the current page; a tap on the left third turns back, on the right third
 * turns on, in the middle opens the menu.
 */
class ReadView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val curPage = PageView(context)

    var callBack: CallBack? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            when {
                e.x < width / 3f -> ReadBook.moveToPrevPage()
                e.x > width * 2 / 3f -> ReadBook.moveToNextPage()
                else -> callBack?.showActionMenu()
            }
            return true
        }
    })

    init {
        addView(curPage, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = detector.onTouchEvent(event)

    /** Shows the page of the current place. */
    fun upContent() {
        curPage.setContent(ReadBook.curTextChapter, ReadBook.durPageIndex, ReadBook.msg)
    }

    interface CallBack {
        fun showActionMenu()
    }
}
