/*
 * Copies positional values from a result array into the book and the activity's chapterChanged
 * flag, then stores the book through appDb.bookDao.
 */
package io.legado.app.ui.book.info

import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import kotlinx.coroutines.CoroutineScope

class TocResultApplier(
    private val book: Book,
    private val result: Array<Any?>,
    private val activity: BookInfoComposeActivity
) : suspend (CoroutineScope) -> Unit {
    // Applies the reading position returned by the chapter list and saves the book
    override suspend fun invoke(scope: CoroutineScope) {
        // Slots 0, 1, 3 and 4 must hold Int values and slot 2 a Boolean, otherwise the cast
        // throws.
        book.durChapterIndex = result[0] as Int
        book.durChapterPos = result[1] as Int
        activity.chapterChanged = result[2] as Boolean
        book.durVolumeIndex = result[3] as Int
        book.chapterInVolumeIndex = result[4] as Int
        appDb.bookDao.update(book)
    }
}
