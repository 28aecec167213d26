/*
 * Draws one settings section per lazy-list item: the index selects a section, and the stored
 * palette, radius, image flag and click handler go to SettingSectionPanel.
 */
package io.legado.app.ui.config.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import io.legado.app.ui.widget.compose.AppSettingPalette

internal class SettingSectionItemContent(
    private val items: List<SettingSectionSpec>,
    private val colors: AppSettingPalette,
    private val panelRadiusPx: Float,
    private val drawPanelImage: Boolean,
    private val onItemClick: (SettingItemSpec) -> Unit
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        // An index outside items throws from the list lookup.
        SettingSectionPanel(
            section = items[index],
            colors = colors,
            panelRadiusPx = panelRadiusPx,
            drawPanelImage = drawPanelImage,
            onItemClick = onItemClick
        )
    }
}
