/*
 * Describes one process step's display state: its kind, texts, and pending, success and collapsed
 * flags.
 */
package io.legado.app.ui.main.ai.compose

data class AiProcessStepUi(
    val id: String,
    val type: AiProcessStepType,
    val title: String,
    val subtitle: String,
    val detail: String,
    val pending: Boolean,
    val success: Boolean,
    val collapsed: Boolean,
)
