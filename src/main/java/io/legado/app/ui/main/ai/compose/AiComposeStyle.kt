/*
 * Pairs a colour set with size metrics so both travel as one style value.
 */
package io.legado.app.ui.main.ai.compose

data class AiComposeStyle(
    val colors: AiComposeColors,
    val metrics: AiComposeMetrics,
)
