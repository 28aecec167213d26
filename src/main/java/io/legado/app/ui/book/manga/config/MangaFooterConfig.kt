package io.legado.app.ui.book.manga.config

/**
 * What the manga footer shows: each part (chapter, page, progress) with its label can be hidden;
 * footerOrientation 0 aligns it left, 1 centres it; hideFooter hides it all.
 */
data class MangaFooterConfig(
    val hideChapterLabel: Boolean = false,
    val hideChapter: Boolean = false,
    val hidePageNumberLabel: Boolean = false,
    val hidePageNumber: Boolean = false,
    val hideProgressRatioLabel: Boolean = false,
    val hideProgressRatio: Boolean = false,
    val footerOrientation: Int = 0,
    val hideFooter: Boolean = false,
    val hideChapterName: Boolean = false,
)
