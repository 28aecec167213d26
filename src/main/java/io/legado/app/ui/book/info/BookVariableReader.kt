/*
 * A suspending function that returns the given book's custom variable; the scope argument goes
 * unused.
 */
package io.legado.app.ui.book.info

import io.legado.app.data.entities.Book
import kotlinx.coroutines.CoroutineScope

class BookVariableReader(private val book: Book) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? {
        return book.customVariable
    }
}
