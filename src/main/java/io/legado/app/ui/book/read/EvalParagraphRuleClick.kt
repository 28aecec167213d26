/*
 * Runs a paragraph rule's click action for the reader's current chapter, passing the activity's
 * browser callback and this scope's coroutine context.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.appDb
import io.legado.app.help.book.ParagraphRuleProcessor
import io.legado.app.model.ReadBook
import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.evalParagraphRuleClick(
    clickValue: String,
    src: String,
    activity: ReadBookActivity,
) {
    val book = ReadBook.book ?: return
    // With no book open nothing runs, but a missing chapter row throws.
    val chapter = appDb.bookChapterDao.getChapter(book.bookUrl, ReadBook.durChapterIndex)
        ?: throw Exception("no find chapter")
    ParagraphRuleProcessor.evalClick(
        book,
        chapter,
        clickValue,
        src,
        activity.paragraphRuleBrowserCallback(),
        coroutineContext
    )
}
