/*
 * Applies a paragraph rule to chapter text that is already normalized, and returns the processed
 * string; DebugProcessed runs it as the body inside its timeout.
 */
package io.legado.app.help.book

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.ParagraphRule
import kotlin.coroutines.coroutineContext

internal class DebugProcessedInner(
    private val rule: ParagraphRule,
    private val book: Book,
    private val chapter: BookChapter,
    private val normalizedContent: String,
) {
    /**
     * Passing the caller's own coroutineContext keeps the processor under the context that holds
     * the timeout's job.
     */
    suspend operator fun invoke(): String {
        return ParagraphRuleProcessor.applyRule(
            rule = rule,
            book = book,
            chapter = chapter,
            normalizedContent = normalizedContent,
            context = coroutineContext,
        )
    }
}
