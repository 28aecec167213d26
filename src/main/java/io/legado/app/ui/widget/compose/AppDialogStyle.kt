package io.legado.app.ui.widget.compose

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.legado.app.help.config.AppConfig
import io.legado.app.lib.theme.accentColor
import io.legado.app.lib.theme.composeActionRadius
import io.legado.app.lib.theme.composePanelRadius
import io.legado.app.lib.theme.getBottomBackground
import io.legado.app.lib.theme.isNightMode
import io.legado.app.lib.theme.primaryTextColor
import io.legado.app.lib.theme.secondaryTextColor

/** How wide a [ComposeDialogFragment] opens: lists to manage, or short forms. */
enum class AppDialogSize(val widthFraction: Float, val maxWidth: Dp) {
    Management(0.94f, 640.dp),
    Form(0.88f, 480.dp)
}

/** Gaps between the rows of the dialog lists. */
object AppListSpacing {
    val normal: Dp = 6.dp
}

/**
 * Colours, radii and fonts of the app's Compose dialogs, taken from the current theme.
 */
data class AppDialogStyle(
    val accent: Color,
    val primaryText: Color,
    val secondaryText: Color,
    val surface: Color,
    val fieldSurface: Color,
    val stroke: Color,
    val actionRadius: Dp,
    val panelRadius: Dp,
    val bodyFontFamily: FontFamily = FontFamily.Default,
    val titleFontFamily: FontFamily = FontFamily.Default,
)

/**
 * The dialog style of the current theme. The panel takes the dialog opacity setting, except in
 * e-ink mode, where panels are opaque.
 */
@Composable
fun rememberAppDialogStyle(): AppDialogStyle {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val alpha = if (AppConfig.isEInkMode) 100 else AppConfig.dialogAlpha.coerceIn(0, 100)
    return remember(context, configuration.uiMode, alpha) {
        val primaryText = Color(context.primaryTextColor)
        val surface = Color(context.getBottomBackground())
        AppDialogStyle(
            accent = Color(context.accentColor),
            primaryText = primaryText,
            secondaryText = Color(context.secondaryTextColor),
            surface = surface.copy(alpha = alpha / 100f),
            fieldSurface = primaryText.copy(alpha = if (context.isNightMode) 0.08f else 0.05f),
            stroke = primaryText.copy(alpha = 0.14f),
            actionRadius = context.composeActionRadius(),
            panelRadius = context.composePanelRadius(),
        )
    }
}

/** The widget palette that matches this dialog style. */
fun AppDialogStyle.toMiuixPalette(): LegadoMiuixPalette = LegadoMiuixPalette(
    accent = accent,
    surface = surface,
    surfaceVariant = fieldSurface,
    primaryText = primaryText,
    secondaryText = secondaryText,
    danger = Color(0xFFE5484D),
    onAccent = if (accent.luminance() > 0.6f) Color.Black else Color.White,
    panelRadius = panelRadius,
    actionRadius = actionRadius,
)

/** Colours of the settings pages and management lists; [row] is the panel colour of a row. */
data class AppSettingPalette(
    val accent: Color,
    val primaryText: Color,
    val secondaryText: Color,
    val divider: Color,
    val row: Int,
)

/** The palette of the management screens: rows and texts ([settings]) and widgets ([miuix]). */
data class AppManagementPalette(
    val settings: AppSettingPalette,
    val miuix: LegadoMiuixPalette,
)

@Composable
fun rememberAppManagementPalette(): AppManagementPalette {
    val style = rememberAppDialogStyle()
    val context = LocalContext.current
    return remember(style) {
        AppManagementPalette(
            settings = AppSettingPalette(
                accent = style.accent,
                primaryText = style.primaryText,
                secondaryText = style.secondaryText,
                divider = style.stroke,
                row = context.getBottomBackground(),
            ),
            miuix = style.toMiuixPalette(),
        )
    }
}

/**
 * Material 3 theme in the app's colours, day or night as the configuration says.
 */
@Composable
fun LegadoComposeTheme(content: @Composable () -> Unit) {
    val style = rememberAppDialogStyle()
    val context = LocalContext.current
    val colors = if (context.isNightMode) {
        darkColorScheme(
            primary = style.accent,
            surface = style.surface,
            onSurface = style.primaryText,
            onSurfaceVariant = style.secondaryText,
            outline = style.stroke,
        )
    } else {
        lightColorScheme(
            primary = style.accent,
            surface = style.surface,
            onSurface = style.primaryText,
            onSurfaceVariant = style.secondaryText,
            outline = style.stroke,
        )
    }
    MaterialTheme(colorScheme = colors, content = content)
}

/** The colours of a text field on a dialog panel. */
@Composable
fun AppDialogStyle.fieldColors() = OutlinedTextFieldDefaults.colors(
    focusedContainerColor = fieldSurface,
    unfocusedContainerColor = fieldSurface,
    focusedBorderColor = accent.copy(alpha = 0.55f),
    unfocusedBorderColor = stroke,
    cursorColor = accent,
    focusedLabelColor = accent,
    unfocusedLabelColor = secondaryText,
)
