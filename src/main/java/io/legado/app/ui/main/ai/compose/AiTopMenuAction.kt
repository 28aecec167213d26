/*
 * Pairs a top-menu title with the action it runs when invoked.
 */
package io.legado.app.ui.main.ai.compose

private data class AiTopMenuAction(
    val title: String,
    val invoke: () -> Unit
)
