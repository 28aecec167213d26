/*
 * Renders one tappable tag chip for each index of a lazy list. The class implements the composable
 * function type taking a LazyItemScope and an index, so an instance can serve directly as
 * lazy-list item content. Each call looks up its target by index, draws a fixed-height panel from
 * the shared palette and render config, and reports taps through the callback.
 */
package io.legado.app.ui.main.explore

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.legado.app.ui.main.bookshelf.compose.BookshelfListPalette
import io.legado.app.ui.main.bookshelf.compose.BookshelfListRenderConfig
import io.legado.app.ui.widget.compose.appSettingPanelBackground

/**
 * The scope argument is ignored, and only the index selects what to draw.
 */
internal class DiscoverySuiteTagItemContent(
    private val items: List<DiscoverySuiteWidgetTarget>,
    private val palette: BookshelfListPalette,
    private val renderConfig: BookshelfListRenderConfig,
    private val radiusPx: Float,
    private val onTagClick: (DiscoverySuiteWidgetTarget) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within the bounds of items, or this lookup throws.
        val target = items[index]
        // Clickable comes after the background and before the padding, so taps land anywhere on
        // the 36 dp panel, padding included.
        Box(
            modifier = Modifier
                .height(36.dp)
                .appSettingPanelBackground(
                    fallbackColor = palette.rowColor,
                    imageState = renderConfig.panelImage,
                    borderColor = palette.borderColor,
                    radiusPx = radiusPx
                )
                .clickable { onTagClick(target) }
                .padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center
        ) {
            // One line with an ellipsis stops a long title from overflowing the chip's fixed
            // height.
            Text(
                text = compactTagTitle(target.title),
                color = palette.primaryText,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = palette.bodyFontFamily,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
