/*
 * Runs one paragraph rule over a chapter's normalized text for debugging, and returns the
 * processed string. Start and finish lines are logged under debugSource, and the start line names
 * the book and chapter.
 */
package io.legado.app.help.book

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.ParagraphRule
import io.legado.app.model.Debug
import kotlinx.coroutines.withTimeout

internal class DebugProcessed(
    private val debugSource: String,
    private val book: Book,
    private val chapter: BookChapter,
    private val rule: ParagraphRule,
    private val normalizedContent: String,
) {
    suspend operator fun invoke(): String {
        Debug.log(debugSource, "paragraph debug start: ${book.name} / ${chapter.title}")
        // withTimeout cancels the run and throws once the rule's timeout passes, so on a timeout
        // the finish line is never logged.
        val result = withTimeout(rule.validTimeout()) {
            DebugProcessedInner(
                rule = rule,
                book = book,
                chapter = chapter,
                normalizedContent = normalizedContent,
            ).invoke()
        }
        Debug.log(debugSource, "paragraph debug finish")
        return result
    }
}
