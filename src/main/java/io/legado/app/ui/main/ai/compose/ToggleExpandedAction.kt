/*
 * Sends the callback either this book's id or an empty string, depending on whether expandedBookId
 * already equals that id.
 */
package io.legado.app.ui.main.ai.compose

import io.legado.app.ui.main.ai.AiWorldBookConfig

private class ToggleExpandedAction(
    private val onExpandedChange: (String) -> Unit,
    private val expandedBookId: String,
    private val book: AiWorldBookConfig
) : () -> Unit {
    /**
     * With book id "b1": if expandedBookId is "b1" the callback gets "", otherwise it gets "b1".
     */
    override fun invoke() = onExpandedChange(if (expandedBookId == book.id) "" else book.id)
}
