/*
 * Renders one web search result as a clickable bordered card inside a lazy list. The item is
 * looked up by index in the held list and styled from the shared AiComposeStyle. A remembered
 * WebResultOpen value, built from the item scope, context and item, is the card's click handler.
 * Title, url and content are stacked in a column, and blank url or content lines are left out.
 */
package io.legado.app.ui.main.ai.compose

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class WebResultItemContent(
    private val items: List<AiWebResultUi>,
    private val style: AiComposeStyle,
    private val context: Context
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or an out-of-range index throws
        // IndexOutOfBoundsException.
        val item = items[index]
        val cardShape = RoundedCornerShape(style.metrics.chipRadius)
        val cardBorder = BorderStroke(style.metrics.strokeWidth, style.colors.stroke)
        // The background is the theme background colour at 10% opacity, so the card shows only a
        // faint tint.
        val cardBackground = style.colors.background.copy(alpha = 0.1f)
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(scope, context, item) {
                    WebResultOpen(scope = scope, context = context, item = item)
                }),
            shape = cardShape,
            color = cardBackground,
            border = cardBorder
        ) {
            Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
                // Falls back to the url when the result has no title
                Text(
                    text = item.title.ifBlank { item.url },
                    color = style.colors.primaryText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
                // A blank url means no url line, and the card then shows only the title and
                // content.
                if (item.url.isNotBlank()) {
                    Text(
                        text = item.url,
                        color = style.colors.accent,
                        fontSize = 11.5.sp,
                        modifier = Modifier.padding(top = 3.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // The content preview is capped at three lines and left out entirely when blank.
                if (item.content.isNotBlank()) {
                    Text(
                        text = item.content,
                        color = style.colors.secondaryText,
                        fontSize = 12.5.sp,
                        modifier = Modifier.padding(top = 4.dp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 3
                    )
                }
            }
        }
    }
}
