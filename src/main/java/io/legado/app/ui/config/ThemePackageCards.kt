/*
 * Compose cards for the theme settings screens: a grid card for one theme package and a card for
 * one appearance kit. Each card draws a small colour preview from plain colour ints the caller
 * passes in. ThemePackageGridCard puts ThemePreviewBox above the name and info line. It sends taps
 * on the preview and on the apply button to the same onApply callback. Both cards take their
 * colours and corner radius from the given AppManagementPalette. When selected or current, a card
 * tints its background with the accent at 12% alpha. KitPreviewData carries the four colours the
 * kit card paints and has a fixed default set.
 */
package io.legado.app.ui.config

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.legado.app.R
import io.legado.app.help.config.AppearanceKit
import io.legado.app.help.config.ThemePackageManager
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.AppManagementMoreMenu
import io.legado.app.ui.widget.compose.AppManagementPalette
import io.legado.app.ui.widget.compose.LegadoMiuixActionButton
import io.legado.app.ui.widget.compose.LegadoMiuixCard

/** A small picture of a theme: its background, a primary bar, a card and the bottom bar with the accent. */
@Composable
private fun ThemePreviewBox(preview: ThemePreviewData) {
    // The whole preview is filled with fallbackColor. The children stack top to bottom, so their
    // order below is also the order on screen.
    Column(
        Modifier
            .fillMaxWidth()
            .height(96.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(Color(preview.fallbackColor))
    ) {
        Box(Modifier.fillMaxWidth().height(16.dp).background(Color(preview.primaryColor)))
        // The card uses bottomBackground when cardColor is null. Its alpha is uiLayoutAlpha read
        // as a percentage, so 60 gives 0.6 and 100 gives a fully opaque card.
        Box(
            Modifier
                .padding(8.dp)
                .fillMaxWidth()
                .height(36.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Color(preview.cardColor ?: preview.bottomBackground).copy(alpha = preview.uiLayoutAlpha / 100f))
        )
        // This weighted spacer takes the height left of the 96dp. The 16dp bar, the 36dp card plus
        // 8dp padding above and below (52dp) and the 20dp bottom row use 88dp, so it gets 8dp and
        // pins the bottom row to the foot.
        Box(Modifier.weight(1f))
        // The bottom row uses tabBackgroundColor, or bottomBackground when that is null, and shows
        // one centred accent dot.
        Row(
            Modifier.fillMaxWidth().height(20.dp).background(Color(preview.tabBackgroundColor ?: preview.bottomBackground)),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(Modifier.size(8.dp).clip(CircleShape).background(Color(preview.accentColor)))
        }
    }
}

/** A theme package of the grid: preview, name, info, apply (marked when applied), edit and a menu. */
@Composable
internal fun ThemePackageGridCard(
    entry: ThemePackageManager.Entry,
    info: String,
    preview: ThemePreviewData,
    isSelected: Boolean,
    isEditable: Boolean,
    actions: () -> List<AppManagementMenuAction>,
    palette: AppManagementPalette,
    onApply: () -> Unit,
    onEdit: () -> Unit,
) {
    val colors = palette.settings
    val context = LocalContext.current
    // A selected card swaps the row colour for the accent at 12% alpha. The corner radius falls
    // back to 16dp when the palette gives none.
    LegadoMiuixCard(
        modifier = Modifier.fillMaxWidth(),
        containerColor = if (isSelected) colors.accent.copy(alpha = 0.12f) else Color(colors.row),
        contentColor = colors.primaryText,
        shape = palette.miuix.panelRadius ?: 16.dp,
        padding = PaddingValues(10.dp)
    ) {
        // Tapping the preview calls onApply just as the button does, even when the package is
        // already applied.
        Box(Modifier.clickable(onClick = onApply)) { ThemePreviewBox(preview) }
        Text(
            entry.packageInfo.name,
            color = if (isSelected) colors.accent else colors.primaryText,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 6.dp)
        )
        Text(info, color = colors.secondaryText, fontSize = 12.sp, maxLines = 1)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Once applied, the button reads theme_applied and drops its primary style, but it
            // still calls onApply.
            LegadoMiuixActionButton(
                context.getString(if (isSelected) R.string.theme_applied else R.string.apply),
                palette.miuix, onApply, primary = !isSelected
            )
            if (isEditable) LegadoMiuixActionButton(context.getString(R.string.edit), palette.miuix, onEdit)
            // This spacer pushes the more menu to the right end of the row.
            Box(Modifier.weight(1f))
            // actions is called again each time this row recomposes. An empty list hides the menu
            // entirely.
            val list = actions()
            if (list.isNotEmpty()) AppManagementMoreMenu(list, colors)
        }
    }
}

/** What a kit card shows of its themes: the day and night background and accent colours. */
internal class KitPreviewData(
    val dayBackground: Int,
    val dayAccent: Int,
    val nightBackground: Int,
    val nightAccent: Int,
) {
    companion object {
        /**
         * Each call builds a new instance with the same four fixed colours.
         */
        fun default() = KitPreviewData(0xFFF5F5F5.toInt(), 0xFF009688.toInt(), 0xFF121212.toInt(), 0xFF80CBC4.toInt())
    }
}

/** An appearance kit: its day and night colours, name and summary; a tap applies it. */
@Composable
internal fun AppearanceKitCard(
    kit: AppearanceKit,
    preview: KitPreviewData,
    isCurrent: Boolean,
    palette: AppManagementPalette,
    onClick: () -> Unit,
    onEdit: (() -> Unit)?,
) {
    val colors = palette.settings
    val context = LocalContext.current
    // The whole card, not only the preview, is clickable and calls onClick.
    LegadoMiuixCard(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        containerColor = if (isCurrent) colors.accent.copy(alpha = 0.12f) else Color(colors.row),
        contentColor = colors.primaryText,
        shape = palette.miuix.panelRadius ?: 16.dp,
        padding = PaddingValues(10.dp)
    ) {
        // The row is split into two equal halves, day first and night second. Each half is a
        // background block with a centred 10dp accent dot. The clip on the row rounds only the
        // outer corners.
        Row(Modifier.fillMaxWidth().height(40.dp).clip(RoundedCornerShape(8.dp))) {
            listOf(preview.dayBackground to preview.dayAccent, preview.nightBackground to preview.nightAccent)
                .forEach { (background, accent) ->
                    Box(Modifier.weight(1f).height(40.dp).background(Color(background)), contentAlignment = Alignment.Center) {
                        Box(Modifier.size(10.dp).clip(CircleShape).background(Color(accent)))
                    }
                }
        }
        Text(
            kit.name,
            color = if (isCurrent) colors.accent else colors.primaryText,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            modifier = Modifier.padding(top = 6.dp)
        )
        // The summary may wrap to two lines; the name above it is held to one.
        Text(kit.summary, color = colors.secondaryText, fontSize = 12.sp, maxLines = 2)
        // The edit button appears only when an onEdit callback is given.
        if (onEdit != null) {
            LegadoMiuixActionButton(context.getString(R.string.edit), palette.miuix, onEdit)
        }
    }
}
