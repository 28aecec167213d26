/*
 * Bundles the corner radii and stroke width used to style cards and chips.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.ui.unit.Dp

data class AiComposeMetrics(
    val cardRadius: Dp,
    val chipRadius: Dp,
    val strokeWidth: Dp
)
