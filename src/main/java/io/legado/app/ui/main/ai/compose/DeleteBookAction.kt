/*
 * Holds a book and a delete callback, and invoking it forwards the held book to the callback.
 */
package io.legado.app.ui.main.ai.compose

import io.legado.app.ui.main.ai.AiWorldBookConfig

private class DeleteBookAction(
    private val onDeleteBook: (AiWorldBookConfig) -> Unit,
    private val book: AiWorldBookConfig
) : () -> Unit {
    override fun invoke() = onDeleteBook(book)
}
