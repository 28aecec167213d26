/*
 * Bundles seven colors into one value, which is handed to the group cards and the speaker option
 * rows.
 */
package io.legado.app.ui.book.read.config

import androidx.compose.ui.graphics.Color

internal data class SpeakerManageColors(
    val page: Color,
    val card: Color,
    val text: Color,
    val subText: Color,
    val stroke: Color,
    val accent: Color,
    val danger: Color,
)
