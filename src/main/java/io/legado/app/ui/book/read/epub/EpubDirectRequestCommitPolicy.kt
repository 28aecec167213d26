package io.legado.app.ui.book.read.epub

/** Whether a finished EPUB-core load may still change what the reader shows. */
object EpubDirectRequestCommitPolicy {

    /** The request is the active one and the pending callback belongs to it. */
    fun ownsActiveNavigation(requestSeq: Long, activeRequestSeq: Long, callbackRequestSeq: Long): Boolean =
        requestSeq != 0L && requestSeq == activeRequestSeq && requestSeq == callbackRequestSeq

    /** The request is the latest, for the book still open, with the EPUB core still on. */
    fun canCommit(
        requestSeq: Long,
        latestRequestSeq: Long,
        expectedBookUrl: String,
        activeBookUrl: String?,
        pluginEnabled: Boolean
    ): Boolean = pluginEnabled && requestSeq == latestRequestSeq && expectedBookUrl == activeBookUrl
}
