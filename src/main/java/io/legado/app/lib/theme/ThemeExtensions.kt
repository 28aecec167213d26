package io.legado.app.lib.theme

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.legado.app.R
import io.legado.app.utils.ColorUtils

/** The theme's accent colour. */
val Context.accentColor: Int
    get() = ThemeUtils.resolveColor(this, androidx.appcompat.R.attr.colorAccent, 0xFF009688.toInt())

val Context.primaryTextColor: Int
    get() = ThemeUtils.resolveColor(
        this, android.R.attr.textColorPrimary,
        if (isNightMode) Color.WHITE else 0xDE000000.toInt()
    )

val Context.secondaryTextColor: Int
    get() = ThemeUtils.resolveColor(
        this, android.R.attr.textColorSecondary,
        if (isNightMode) 0xB3FFFFFF.toInt() else 0x8A000000.toInt()
    )

/** The window background of the theme. */
val Context.backgroundColor: Int
    get() = ThemeUtils.resolveColor(
        this, android.R.attr.colorBackground,
        if (isNightMode) 0xFF121212.toInt() else Color.WHITE
    )

val Context.isNightMode: Boolean
    get() = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES

/**
 * Colour of bottom bars and dialog panels: the background lifted a little towards the text colour
 * in the dark, so panels stand out from the page.
 */
fun Context.getBottomBackground(): Int {
    return if (isNightMode) {
        ColorUtils.blendColors(backgroundColor, Color.WHITE, 0.08f)
    } else {
        backgroundColor
    }
}

/** Corner radius of buttons and fields in the Compose screens. */
fun Context.composeActionRadius(): Dp =
    (resources.getDimension(R.dimen.compose_action_radius) / resources.displayMetrics.density).dp

/** Corner radius of cards and dialog panels in the Compose screens. */
fun Context.composePanelRadius(): Dp =
    (resources.getDimension(R.dimen.compose_panel_radius) / resources.displayMetrics.density).dp

/**
 * The theme's surface colours for Compose screens, rebuilt when the configuration (day/night)
 * changes.
 */
@Composable
fun rememberThemeUiPalette(): ThemeUiPalette {
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    return remember(context, configuration.uiMode) {
        val background = context.backgroundColor
        val bottom = context.getBottomBackground()
        val primaryText = context.primaryTextColor
        val secondaryText = context.secondaryTextColor
        ThemeUiPalette(
            cardColor = bottom,
            mutedColor = secondaryText,
            searchFieldBackgroundColor = ColorUtils.blendColors(bottom, primaryText, 0.06f),
            tabBackgroundColor = bottom,
            shelfColor = background,
            dividerColor = ColorUtils.withAlpha(primaryText, 0.12f),
            hasCustomCardColor = false,
            hasCustomMutedColor = false,
            signature = "${configuration.uiMode}:$background:$bottom:$primaryText:$secondaryText"
        )
    }
}
