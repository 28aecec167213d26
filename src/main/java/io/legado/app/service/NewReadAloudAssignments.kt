/*
 * Hands the speech plan's cues and the text chapter, with the book from ReadBook, to
 * AiReadAloudBgmService's chapter assignment step.
 */
package io.legado.app.service

import io.legado.app.help.ai.AiReadAloudBgmService
import io.legado.app.help.readaloud.ReadAloudSpeechPlan
import io.legado.app.model.ReadBook
import io.legado.app.ui.book.read.page.entities.TextChapter

internal class NewReadAloudAssignments(
    private val speechPlan: ReadAloudSpeechPlan,
    private val textChapter: TextChapter,
) {
  /**
   * Suspends until that call returns.
   */
  suspend operator fun invoke() {
    AiReadAloudBgmService.ensureChapterAssignments(
        ReadBook.book,
        textChapter,
        speechPlan.cues,
    )
  }
}
