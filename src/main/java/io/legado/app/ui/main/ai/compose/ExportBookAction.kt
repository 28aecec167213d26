/*
 * Turns an export callback into a no-argument function bound to one book instance.
 */
package io.legado.app.ui.main.ai.compose

import io.legado.app.ui.main.ai.AiWorldBookConfig

private class ExportBookAction(
    private val onExportBook: (AiWorldBookConfig) -> Unit,
    private val book: AiWorldBookConfig
) : () -> Unit {
    override fun invoke() = onExportBook(book)
}
