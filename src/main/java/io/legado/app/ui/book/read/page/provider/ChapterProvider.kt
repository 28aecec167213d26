package io.legado.app.ui.book.read.page.provider

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import io.legado.app.data.entities.BookChapter
import io.legado.app.ui.book.read.page.entities.TextChapter
import io.legado.app.ui.book.read.page.entities.TextLine
import io.legado.app.ui.book.read.page.entities.TextPage
import splitties.init.appCtx

/**
 * Lays a chapter out in pages of the content view's size: the title, then the paragraphs, each
 * broken into lines that fit the width; a page ends where the next line would pass the height.
 */
object ChapterProvider {

    private val density get() = appCtx.resources.displayMetrics.scaledDensity

    var viewWidth = 0
        private set
    var viewHeight = 0
        private set

    val contentPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    private const val LINE_SPACING = 1.5f
    private const val PARAGRAPH_SPACING = 0.4f
    private val pclickRegex = Regex("""<p pclick="([^"]*)">(.*)</p>""")

    init {
        contentPaint.textSize = 18 * density
        titlePaint.textSize = 22 * density
        titlePaint.typeface = Typeface.DEFAULT_BOLD
    }

    /** Keeps the content view's size; true when it changed, so the chapter is laid out again. */
    fun upViewSize(width: Int, height: Int): Boolean {
        if (width == viewWidth && height == viewHeight) return false
        viewWidth = width
        viewHeight = height
        return width > 0 && height > 0
    }

    fun getTextChapter(
        chapter: BookChapter,
        title: String,
        paragraphs: List<String>,
        chapterSize: Int,
    ): TextChapter {
        val pages = arrayListOf<TextPage>()
        var lines = arrayListOf<TextLine>()
        var pageStart = 0
        var y = 0f
        var pos = 0
        fun addBlock(text: String, paint: TextPaint, isTitle: Boolean) {
            val lineHeight = paint.fontSpacing * LINE_SPACING
            var start = 0
            while (start < text.length) {
                val count = paint.breakText(text, start, text.length, true, viewWidth.toFloat(), null)
                    .coerceAtLeast(1)
                if (y + lineHeight > viewHeight && lines.isNotEmpty()) {
                    pages.add(TextPage(pages.size, lines, pageStart))
                    lines = arrayListOf()
                    y = 0f
                    pageStart = pos + start
                }
                y += lineHeight
                lines.add(TextLine(text.substring(start, start + count), y - paint.descent(), pos + start, isTitle))
                start += count
            }
            pos += text.length + 1
            y += paint.fontSpacing * PARAGRAPH_SPACING
        }
        // a paragraph a rule marked <p pclick="value">text</p> shows its text and keeps the value
        val clicks = hashMapOf<Int, String>()
        val texts = paragraphs.mapIndexed { i, p ->
            pclickRegex.matchEntire(p)?.let {
                clicks[i] = it.groupValues[1]
                it.groupValues[2]
            } ?: p
        }
        addBlock(title, titlePaint, true)
        texts.forEach { addBlock(it, contentPaint, false) }
        if (lines.isNotEmpty() || pages.isEmpty()) pages.add(TextPage(pages.size, lines, pageStart))
        return TextChapter(chapter, title, texts, chapterSize, pages, clicks)
    }
}
