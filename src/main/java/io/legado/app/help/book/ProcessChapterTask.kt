/*
 * Wraps one application of a paragraph rule to a chapter as a deferred call. Invoking it reads the
 * current ChapterResult through the supplier, hands it with the stored context to
 * ParagraphRuleProcessor.applyRule, and returns the new ChapterResult.
 */
package io.legado.app.help.book

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.ParagraphRule
import kotlin.coroutines.CoroutineContext

internal class ProcessChapterTask(
    private val rule: ParagraphRule,
    private val book: Book,
    private val chapter: BookChapter,
    // Read when the task runs, so the latest intermediate result is used
    private val result: () -> ParagraphRuleProcessor.ChapterResult,
    private val context: CoroutineContext,
) {
    suspend operator fun invoke(): ParagraphRuleProcessor.ChapterResult {
        return ParagraphRuleProcessor.applyRule(
            rule = rule,
            book = book,
            chapter = chapter,
            chapterResult = result.invoke(),
            context = context,
        )
    }
}
