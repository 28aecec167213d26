/*
 * Builds the style from the current night-theme setting and the context's theme colours. Most
 * fills are fixed light or dark base colours, several blended with or faded from the accent, and
 * the send icon is chosen for contrast against the send button. Metrics take the context's panel
 * and action radii plus a fixed 1dp. The setting is read on each call, so a style built earlier
 * keeps its old colours after a theme switch.
 */
package io.legado.app.ui.main.ai.compose

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import io.legado.app.R
import io.legado.app.help.config.AppConfig
import io.legado.app.lib.theme.accentColor
import io.legado.app.lib.theme.composeActionRadius
import io.legado.app.lib.theme.composePanelRadius
import io.legado.app.lib.theme.primaryTextColor
import io.legado.app.lib.theme.secondaryTextColor
import io.legado.app.utils.ColorUtils

fun aiComposeStyle(context: Context): AiComposeStyle {
    val isNight = AppConfig.isNightTheme
    val background = if (isNight) {
        ContextCompat.getColor(context, R.color.md_grey_900)
    } else {
        // The literal is a Long in Kotlin because it exceeds Int range, so toInt() keeps the same
        // ARGB bits as an Int.
        0xFFF3F6F8.toInt()
    }
    val accent = context.accentColor
    val primaryText = context.primaryTextColor
    val secondaryText = context.secondaryTextColor
    val surface = if (isNight) 0xFF24262B.toInt() else 0xFFFBFCFE.toInt()
    val userBubble = ColorUtils.blendColors(surface, accent, if (isNight) 0.14f else 0.1f)
    val border = if (isNight) 0xFF2A2D33.toInt() else 0xFFFBFCFE.toInt()
    val sendButton = ColorUtils.blendColors(
        if (isNight) 0xFF202329.toInt() else 0xFFFFFFFF.toInt(),
        accent,
        if (isNight) 0.28f else 0.18f
    )
    // A dark icon on a light button and white otherwise keeps the icon readable whatever the
    // accent is.
    val sendIcon = if (ColorUtils.isColorLight(sendButton)) 0xFF202124.toInt() else 0xFFFFFFFF.toInt()
    val requestBorder = if (isNight) 0xFF242A31.toInt() else 0xFFEEF3F7.toInt()
    val requestBackground = if (isNight) {
        ColorUtils.blendColors(0xFF22252A.toInt(), accent, 0.10f)
    } else {
        ColorUtils.blendColors(0xFFF7F9FC.toInt(), accent, 0.08f)
    }
    val processBorder = if (isNight) 0x24FFFFFF else 0x14000000
    val processBackground = if (isNight) 0x24FFFFFF else 0x14000000
    val errorText = 0xFFF44336.toInt()

    // Colours are passed by position, so this order must match AiComposeColors' parameters;
    // background fills two slots.
    return AiComposeStyle(
        colors = AiComposeColors(
            Color(accent),
            Color(background),
            Color(background),
            Color(primaryText),
            Color(secondaryText),
            Color(surface),
            Color(requestBackground),
            Color(ColorUtils.adjustAlpha(accent, if (isNight) 0.24f else 0.18f)),
            Color(sendButton),
            Color(ColorUtils.adjustAlpha(accent, if (isNight) 0.36f else 0.28f)),
            Color(sendIcon),
            Color(border),
            Color(processBackground),
            Color(requestBorder),
            Color(userBubble),
            Color(processBorder),
            Color(errorText),
        ),
        metrics = AiComposeMetrics(
            context.composePanelRadius(),
            context.composeActionRadius(),
            1.dp,
        ),
    )
}
