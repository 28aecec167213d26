/*
 * Holds one web result's title, url and content text for display.
 */
package io.legado.app.ui.main.ai.compose

internal data class AiWebResultUi(
    val title: String,
    val url: String,
    val content: String
)
