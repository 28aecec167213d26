/*
 * Resolves an EPUB internal link in the caller's coroutine context, then switches to the main
 * thread to apply the result.
 */
package io.legado.app.ui.book.read

import io.legado.app.constant.AppLog
import io.legado.app.model.localBook.epubcore.direct.EpubDirectSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReadBookActivity.resolveDirectLinkClick(
    session: EpubDirectSession,
    url: String,
    currentIndex: Int,
    linkRequestSeq: Long,
    bookUrl: String,
) {
    // A failed resolution is logged for debugging and becomes a null target, so
    // applyDirectLinkTarget still runs and receives the request sequence, book url and session
    // alongside it.
    val target = runCatching { session.resolveLink(url, currentIndex) }
        .onFailure { AppLog.putDebug("EPUB direct link resolution failed: $url", it) }
        .getOrNull()
    withContext(Dispatchers.Main.immediate) {
        applyDirectLinkTarget(linkRequestSeq, bookUrl, session, target, currentIndex, url)
    }
}
