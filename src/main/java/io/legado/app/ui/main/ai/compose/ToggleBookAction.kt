/*
 * Forwards its bound book to the toggle callback whenever invoked, taking no arguments itself.
 */
package io.legado.app.ui.main.ai.compose

import io.legado.app.ui.main.ai.AiWorldBookConfig

private class ToggleBookAction(
    private val onToggleBook: (AiWorldBookConfig) -> Unit,
    private val book: AiWorldBookConfig
) : () -> Unit {
    override fun invoke() = onToggleBook(book)
}
