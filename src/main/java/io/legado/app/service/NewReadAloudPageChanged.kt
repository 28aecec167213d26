/*
 * Acts on a page change only if the session, book and chapter still match the service's active
 * session.
 */
package io.legado.app.service

import io.legado.app.ui.book.read.page.entities.TextChapter

internal class NewReadAloudPageChanged(
    private val service: BaseReadAloudService,
    private val sessionId: Long,
    private val bookUrl: String,
    private val textChapter: TextChapter?,
    private val play: Boolean,
) {
  operator fun invoke() {
    if (!service.isActiveSession(sessionId, bookUrl, textChapter)) return
    // Either starts playback at once or only sets the service's pageChanged flag.
    if (play) {
      service.play()
    } else {
      service.pageChanged = true
    }
  }
}
