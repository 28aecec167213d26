package io.legado.app.ui.book.read.epub

/** Which fragment a chapter opens at. */
object EpubDirectInitialFragmentPolicy {

    /**
     * A fragment asked for (a followed link) wins; else a chapter opened from its start goes to
     * where its table-of-contents entry begins; a chapter restored at a saved place gets none.
     */
    fun resolve(explicitFragmentId: String?, chapterEntryFragmentId: String?, resetPageOffset: Boolean): String? =
        explicitFragmentId?.takeIf { it.isNotBlank() }
            ?: chapterEntryFragmentId?.takeIf { resetPageOffset && it.isNotBlank() }
}
