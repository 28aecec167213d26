package io.legado.app.model.localBook.epubcore.direct

/** A place in the shown chapter: page, share read (0..1, null while unknown), nearest fragment. */
data class EpubDirectPosition(
    val chapterIndex: Int,
    val pageIndex: Int,
    val progress: Float?,
    val fragmentId: String? = null,
)
