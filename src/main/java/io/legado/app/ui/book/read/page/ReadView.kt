package io.legado.app.ui.book.read.page

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import io.legado.app.model.ReadBook
import io.legado.app.ui.book.read.page.entities.TextChapter
import io.legado.app.ui.book.read.page.entities.TextLine
import io.legado.app.ui.book.read.page.provider.ChapterProvider

/**
 * The reading area: the current page; a tap on the left third turns back, on the right third
 * turns on, in the middle opens the menu; a long press selects a paragraph, or on an image tag
 * offers to delete that image.
 */
class ReadView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val curPage = PageView(context)

    var callBack: CallBack? = null

    private val imageRegex = Regex("<img[^>]*src=\"([^\"]+)\"[^>]*>")

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            when {
                e.x < width / 3f -> ReadBook.moveToPrevPage()
                e.x > width * 2 / 3f -> ReadBook.moveToNextPage()
                else -> if (!clickParagraph(e)) callBack?.showActionMenu()
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            selectParagraph(e)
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

    /** Selects the paragraph under the press and hands its text to the text menu. */
    private fun selectParagraph(e: MotionEvent) {
        val chapter = ReadBook.curTextChapter ?: return
        val content = curPage.binding.contentTextView
        val lines = content.textPage?.lines?.takeIf { it.isNotEmpty() } ?: return
        val y = e.y - content.top
        val line = lines.firstOrNull { y < it.baseline + ChapterProvider.contentPaint.descent() }
            ?: lines.last()
        if (pressImage(chapter, line)) return
        val text = chapter.text
        val start = text.lastIndexOf('\n', line.chapterPos - 1) + 1
        val end = text.indexOf('\n', line.chapterPos).takeIf { it >= 0 } ?: text.length
        content.highlight = start until end
        content.invalidate()
        callBack?.onTextSelected(text.substring(start, end), e.x.toInt(), e.y.toInt())
    }

    /**
     * A press on a line that shows an image tag (an inserted illustration) hands its src, its
     * paragraph (from 1) and its index in the paragraph on; false when the line shows none.
     */
    private fun pressImage(chapter: TextChapter, line: TextLine): Boolean {
        val index = chapter.text.substring(0, line.chapterPos).count { it == '\n' } - 1
        val paragraph = chapter.paragraphs.getOrNull(index) ?: return false
        val from = line.chapterPos - (chapter.text.lastIndexOf('\n', line.chapterPos - 1) + 1)
        val images = imageRegex.findAll(paragraph).toList()
        val i = images.indexOfFirst { it.range.first < from + line.text.length && it.range.last >= from }
        if (i < 0) return false
        callBack?.onImageLongPress(images[i].groupValues[1], index + 1, i)
        return true
    }

    /** A tap on a paragraph that carries a pclick value hands it on; false when none does. */
    private fun clickParagraph(e: MotionEvent): Boolean {
        val chapter = ReadBook.curTextChapter?.takeIf { it.clicks.isNotEmpty() } ?: return false
        val content = curPage.binding.contentTextView
        val y = e.y - content.top
        val line = content.textPage?.lines
            ?.firstOrNull { y < it.baseline + ChapterProvider.contentPaint.descent() } ?: return false
        // the title is the first line of the text, so the n-th line break starts paragraph n
        val index = chapter.text.substring(0, line.chapterPos).count { it == '\n' } - 1
        val value = chapter.clicks[index] ?: return false
        callBack?.onParagraphClick(value, chapter.paragraphs[index])
        return true
    }

    interface CallBack {
        fun onParagraphClick(clickValue: String, src: String)
        fun showActionMenu()
        fun onTextSelected(text: String, x: Int, y: Int)
        fun onImageLongPress(src: String, paragraphNum: Int, imageIndex: Int)
    }
}
