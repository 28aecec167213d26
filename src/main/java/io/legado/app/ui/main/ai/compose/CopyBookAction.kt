/*
 * Wraps a copy callback together with its book, so each call passes that same book.
 */
package io.legado.app.ui.main.ai.compose

import io.legado.app.ui.main.ai.AiWorldBookConfig

private class CopyBookAction(
    private val onCopyBook: (AiWorldBookConfig) -> Unit,
    private val book: AiWorldBookConfig
) : () -> Unit {
    override fun invoke() = onCopyBook(book)
}
