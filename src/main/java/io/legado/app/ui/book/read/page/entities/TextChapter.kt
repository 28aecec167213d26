package io.legado.app.ui.book.read.page.entities

import io.legado.app.data.entities.BookChapter

/**
 * A chapter laid out in pages. Positions count characters of [text]: the title, then each
 * paragraph, each followed by a line break.
 */
class TextChapter(
    val chapter: BookChapter,
    val title: String,
    val paragraphs: List<String>,
    val chapterSize: Int,
    val pages: List<TextPage>,
    /** The pclick value of each paragraph (by index) that a paragraph rule made clickable. */
    val clicks: Map<Int, String> = emptyMap(),
) {
    val position: Int get() = chapter.index

    val pageSize: Int get() = pages.size

    val text: String by lazy { (listOf(title) + paragraphs).joinToString("\n", postfix = "\n") }

    fun getPage(index: Int): TextPage? = pages.getOrNull(index)

    /** The page that holds the character at [charIndex]. */
    fun getPageIndexByCharIndex(charIndex: Int): Int {
        val index = pages.indexOfLast { it.chapterPos <= charIndex }
        return index.coerceAtLeast(0)
    }

    /** The position of the first character of the page. */
    fun getReadLength(pageIndex: Int): Int = pages.getOrNull(pageIndex)?.chapterPos ?: 0
}

/** One page: its lines, and the position in the chapter of its first character. */
class TextPage(
    val index: Int,
    val lines: List<TextLine>,
    val chapterPos: Int,
) {
    val text: String get() = lines.joinToString("\n") { it.text }
}

/**
 * One line of a page with the baseline it is drawn at and the chapter position of its first
 * character.
 */
class TextLine(
    val text: String,
    val baseline: Float,
    val chapterPos: Int,
    val isTitle: Boolean,
)
