/*
 * Lays out a 40-paragraph chapter in a 300 by 400 view with ChapterProvider and checks the pages'
 * size limits and the positions of their text. upViewSize runs before getTextChapter so the pages
 * use that size, and native graphics mode gives real text measurement.
 */
package io.legado.app.ui.book.read.page

import io.legado.app.data.entities.BookChapter
import io.legado.app.ui.book.read.page.provider.ChapterProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChapterProviderTest {

    @Test
    fun pagesFitTheViewAndCoverTheTextInOrder() {
        ChapterProvider.upViewSize(300, 400)
        // Paragraph n gets 9 × (n mod 7) extra characters, from 0 to 54: paragraph 6 gets 54 and
        // paragraph 7 gets none.
        val paragraphs = (1..40).map { "第${it}段" + "字".repeat(it % 7 * 9) }
        val chapter = ChapterProvider.getTextChapter(BookChapter(title = "标题"), "标题", paragraphs, 1)
        assertTrue(chapter.pageSize > 2)
        val lines = chapter.pages.flatMap { it.lines }
        // every line fits the width, every page the height
        lines.forEach { assertTrue(ChapterProvider.contentPaint.measureText(it.text) <= 300f) }
        chapter.pages.forEach { page -> assertTrue(page.lines.last().baseline <= 400f) }
        // the lines hold the whole text in order, each at its position
        assertEquals(chapter.text.replace("\n", ""), lines.joinToString("") { it.text })
        lines.forEach { assertEquals(it.text, chapter.text.substring(it.chapterPos, it.chapterPos + it.text.length)) }
        chapter.pages.forEach { assertEquals(it.lines.first().chapterPos, it.chapterPos) }
        // a position maps to the page holding it
        val third = chapter.pages[2]
        // One character past the third page's start falls on page index 2, and one character
        // before it falls on page 1.
        assertEquals(2, chapter.getPageIndexByCharIndex(third.chapterPos + 1))
        assertEquals(1, chapter.getPageIndexByCharIndex(third.chapterPos - 1))
    }
}
