/*
 * Defers applying a paragraph rule to a chapter's text. Invoking it fetches the current string
 * from the supplier and returns ParagraphRuleProcessor's output for it under the stored coroutine
 * context.
 */
package io.legado.app.help.book

import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.ParagraphRule
import kotlin.coroutines.CoroutineContext

internal class ProcessContentTask(
    private val rule: ParagraphRule,
    private val book: Book,
    private val chapter: BookChapter,
    // Read when the task runs, so the latest intermediate result is used
    private val result: () -> String,
    private val context: CoroutineContext,
) {
    /**
     * Each call reruns the rule on whatever text the supplier returns at that moment.
     */
    suspend operator fun invoke(): String {
        return ParagraphRuleProcessor.applyRule(
            rule = rule,
            book = book,
            chapter = chapter,
            normalizedContent = result.invoke(),
            context = context,
        )
    }
}
