/*
 * Loads a book on the IO dispatcher into a produceState value, with a separate flag marking when
 * the load has finished.
 */
package io.legado.app.ui.book.toc

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProduceStateScope

import io.legado.app.data.entities.Book

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ProduceStateScope<Book?>.loadBookIntoState(
    bookLoaded: MutableState<Boolean>,
    bookUrl: String,
) {
    bookLoaded.value = false
    value = withContext(Dispatchers.IO) { loadBook(bookUrl) }
    // Set even when the result is null, so loaded does not mean found.
    bookLoaded.value = true
}
