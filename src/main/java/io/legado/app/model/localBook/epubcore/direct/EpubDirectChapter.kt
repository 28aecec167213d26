package io.legado.app.model.localBook.epubcore.direct

/** A chapter prepared for the WebView: its document with the reader's style, at [baseUrl]. */
data class EpubDirectChapter(
    val index: Int,
    val href: String,
    val title: String,
    val html: String,
    val baseUrl: String,
    /** The fragment where the chapter's table-of-contents entry starts, if not at the top. */
    val startFragmentId: String?,
) {
    val key: String get() = "$index@$href"
}
