/*
 * Groups the Compose colors used to draw the voice picker's rows and surfaces.
 */
package io.legado.app.ui.book.read.config

import androidx.compose.ui.graphics.Color

internal data class SpeechVoicePickerColors(
    val page: Color,
    val card: Color,
    val text: Color,
    val subText: Color,
    val stroke: Color,
    val accent: Color,
    val danger: Color
)
