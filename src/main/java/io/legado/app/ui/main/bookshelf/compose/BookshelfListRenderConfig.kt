package io.legado.app.ui.main.bookshelf.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import io.legado.app.lib.theme.rememberThemeUiPalette
import io.legado.app.ui.widget.compose.ComposeThemeImageState
import io.legado.app.ui.widget.compose.rememberAppDialogStyle

/** Colours, fonts and radii of the shelf's rows and panels. [rowColor] is the panel colour of a row. */
data class BookshelfListPalette(
    val primaryText: Color,
    val secondaryText: Color,
    val accent: Color,
    val borderColor: Color,
    val rowColor: Int,
    val panelRadius: Dp,
    val actionRadius: Dp,
    val titleFontFamily: FontFamily,
    val bodyFontFamily: FontFamily,
)

/** What the shelf's rows are drawn with: the palette, and the panel picture when the theme has one. */
data class BookshelfListRenderConfig(
    val palette: BookshelfListPalette,
    val panelImage: ComposeThemeImageState? = null,
)

/** The render config of the current theme. */
@Composable
fun rememberBookshelfListRenderConfig(): BookshelfListRenderConfig {
    val style = rememberAppDialogStyle()
    val theme = rememberThemeUiPalette()
    return remember(style, theme) {
        BookshelfListRenderConfig(
            BookshelfListPalette(
                primaryText = style.primaryText,
                secondaryText = style.secondaryText,
                accent = style.accent,
                borderColor = style.stroke,
                rowColor = theme.cardColor,
                panelRadius = style.panelRadius,
                actionRadius = style.actionRadius,
                titleFontFamily = style.titleFontFamily,
                bodyFontFamily = style.bodyFontFamily,
            )
        )
    }
}
