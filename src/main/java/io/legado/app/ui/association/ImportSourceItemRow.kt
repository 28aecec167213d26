/*
 * Draws one selectable entry of an import list as a Compose row: a checkbox, the name with an
 * optional one-line example, and a status badge at the end. The caller holds the selected state
 * and changes it through onSelectedChange.
 */
package io.legado.app.ui.association

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.legado.app.ui.widget.compose.AppDialogStyle

/**
 * A rule of an import list: the select box, the name (and an [example] line), and the
 * [status] badge (new, existing, updated). A tap runs [onClick] when given, else toggles the box.
 */
@Composable
fun ImportSourceItemRow(
    name: String,
    selected: Boolean,
    status: String,
    style: AppDialogStyle,
    onSelectedChange: (Boolean) -> Unit,
    onClick: (() -> Unit)? = null,
    example: String? = null,
) {
    // onClick?.invoke() yields Unit when a handler is given, so the elvis toggles the selection
    // only when onClick is null.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(style.actionRadius))
            .background(style.fieldSurface)
            .clickable { onClick?.invoke() ?: onSelectedChange(!selected) }
            .padding(end = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The checkbox passes its own new value straight to onSelectedChange, even when onClick is
        // set.
        Checkbox(selected, onSelectedChange, colors = CheckboxDefaults.colors(checkedColor = style.accent))
        // Weight 1 gives the text all the width that is left, which pushes the badge to the end.
        Column(Modifier.weight(1f).padding(vertical = 8.dp)) {
            // A long name wraps to two lines and then ends in an ellipsis.
            Text(name, color = style.primaryText, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            example?.let {
                Text(it, color = style.secondaryText, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // The badge draws accent-coloured text on the accent colour at 12% opacity.
        Text(
            status,
            Modifier
                .clip(RoundedCornerShape(6.dp))
                .background(style.accent.copy(alpha = 0.12f))
                .padding(horizontal = 6.dp, vertical = 2.dp),
            style.accent,
            fontSize = 11.sp
        )
    }
}
