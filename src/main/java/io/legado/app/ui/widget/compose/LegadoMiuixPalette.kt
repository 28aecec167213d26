/*
 * Carries the colours and optional panel and action corner radii used to theme these widgets; the
 * on-accent colour defaults to white.
 */
package io.legado.app.ui.widget.compose

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

data class LegadoMiuixPalette(
    val accent: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val primaryText: Color,
    val secondaryText: Color,
    val danger: Color,
    val onAccent: Color = Color.White,
    val panelRadius: Dp? = null,
    val actionRadius: Dp? = null,
)
