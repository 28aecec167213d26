/*
 * A suspending function that returns the book source's variable string; the scope argument goes
 * unused.
 */
package io.legado.app.ui.book.info

import io.legado.app.data.entities.BookSource
import kotlinx.coroutines.CoroutineScope

class SourceVariableReader(private val source: BookSource) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? {
        return source.variable
    }
}
