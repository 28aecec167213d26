/*
 * Renders one image result as a fixed-width, clickable card in a lazy list. The result is looked
 * up by index in the list given at construction. Clicking runs an ImageResultOpenAction built from
 * that item, the context and the dismiss callback. ImageResultPreviewContent draws the card's
 * body.
 */
package io.legado.app.ui.main.ai.compose

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ImageResultItem(
    private val items: List<AiImageResultUi>,
    private val style: AiComposeStyle,
    private val context: Context,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val shape = RoundedCornerShape(style.metrics.chipRadius)
        val color = style.colors.background.copy(alpha = 0.1f)
        val stroke = BorderStroke(style.metrics.strokeWidth, style.colors.stroke)
        // Remembered so that recomposition keeps the same click handler until the item, context or
        // dismiss callback changes.
        val clickAction = remember(item, context, onDismiss) {
            ImageResultOpenAction(item, context, onDismiss)
        }
        Surface(
            modifier = Modifier
                .width(170.dp)
                .clickable(onClick = clickAction),
            shape = shape,
            color = color,
            border = stroke
        ) {
            ImageResultPreviewContent(context, item, style)
        }
    }
}
