package io.legado.app.model.localBook.epubcore.layout

import android.graphics.Color

/** How the EPUB core lays a chapter out: colours, text size and spacing, the reader's font. */
data class EpubCoreLayoutConfig(
    val backgroundColor: Int = Color.WHITE,
    val textColor: Int = Color.BLACK,
    val textSizePx: Int = 18,
    val lineHeight: Float = 1.6f,
    val paddingPx: Int = 16,
    /** A font file for the text, served to the page by the session; null keeps the book's fonts. */
    val readerFontPath: String? = null,
)
