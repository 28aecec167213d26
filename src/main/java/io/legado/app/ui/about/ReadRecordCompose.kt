/*
 * Compose pieces of the reading record screen. They include theme colours taken from the app
 * dialog style, cover cells, and rank and plain rows that share ReadRecordTextRow. There is also a
 * divider and the body of the component config dialog. That dialog edits a copy of the list in
 * local state and hands it to onSave only when Save is pressed.
 */
package io.legado.app.ui.about

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.legado.app.ui.widget.compose.BookCoverImage
import io.legado.app.ui.widget.compose.rememberAppDialogStyle

@Composable
fun rememberReadRecordThemeColors(): ReadRecordThemeColors {
    val style = rememberAppDialogStyle()
    // Keyed on style, so a new ReadRecordThemeColors is built only when the dialog style changes.
    return remember(style) { ReadRecordThemeColors(style.primaryText, style.secondaryText, style.accent, style.stroke) }
}

/** A recent cover with the book's name below it. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ReadRecordCoverItem(book: ReadRecordCoverUi, onClick: () -> Unit, onLongClick: () -> Unit) {
    val colors = rememberReadRecordThemeColors()
    val snapshot = book.snapshot
    // A fixed 72dp cell with 10dp spacing on the right; a tap and a long press each go to their
    // own callback.
    Column(
        Modifier.width(72.dp).padding(end = 10.dp).combinedClickable(onClick = onClick, onLongClick = onLongClick)
    ) {
        // The cover URL is the book's custom cover, then its own cover, and the snapshot's cover
        // when there is no book. The 3:4 ratio sets the height from the 62dp inner width.
        BookCoverImage(
            coverUrl = book.book?.let { it.customCoverUrl ?: it.coverUrl } ?: snapshot.coverUrl,
            name = snapshot.name,
            author = snapshot.author,
            sourceOrigin = snapshot.origin,
            modifier = Modifier.fillMaxWidth().aspectRatio(3f / 4f).clip(RoundedCornerShape(4.dp)),
        )
        // Long names are cut to one line with an ellipsis so that every cell stays the same
        // height.
        Text(snapshot.name, color = colors.primaryText, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** A rank row: place, book name and its reading time. */
@Composable
fun ReadRecordRankRow(book: ReadRecordRankUi, colors: ReadRecordThemeColors, onClick: () -> Unit, onLongClick: () -> Unit) =
    ReadRecordTextRow("${book.rank}", book.item.displayName, null, book.readTimeText, colors, onClick, onLongClick)

@Composable
fun ReadRecordDivider(color: Color) = Box(Modifier.fillMaxWidth().height(0.5.dp).background(color))

/** A row of the record lists: an optional lead (a place), a title, a subtitle and the time on the right. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ReadRecordTextRow(
    lead: String?,
    title: String,
    subtitle: String?,
    time: String,
    colors: ReadRecordThemeColors,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().combinedClickable(onClick = onClick, onLongClick = onLongClick).padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 28dp width keeps titles lined up across rows that have a place number.
        if (lead != null) Text(lead, color = colors.accent, fontWeight = FontWeight.Bold, modifier = Modifier.width(28.dp))
        // Weight 1 lets the title column take the free width, which pushes the time to the right
        // edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = colors.primaryText, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // A null or blank subtitle leaves no empty line, so such rows are shorter.
            if (!subtitle.isNullOrBlank()) Text(subtitle, color = colors.secondaryText, fontSize = 12.sp, maxLines = 1)
        }
        Text(time, color = colors.secondaryText, fontSize = 13.sp)
    }
}

/**
 * The component list of the config dialog: each component with its switch and buttons to move it
 * up or down; saving hands the list on in the order shown.
 */
@Composable
fun ReadRecordComponentConfigContent(
    initialItems: List<ReadRecordComponentItem>,
    dialogHeightDp: Float,
    onDismiss: () -> Unit,
    onSave: (List<ReadRecordComponentItem>) -> Unit,
) {
    val style = rememberAppDialogStyle()
    // Each item is copied, so switches and moves do not touch initialItems before Save. With no
    // key, the list outlives recompositions and ignores any later initialItems.
    val items = remember { mutableStateListOf(*initialItems.map { it.copy() }.toTypedArray()) }
    Column(
        Modifier.clip(RoundedCornerShape(style.panelRadius)).background(style.surface.copy(alpha = 1f)).padding(16.dp)
    ) {
        Text("阅读记录组件", color = style.primaryText, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // The list takes the dialog height less 110dp, with a floor of 120dp: 500 gives 390dp and
        // 200 gives 120dp.
        LazyColumn(Modifier.heightIn(max = (dialogHeightDp - 110).coerceAtLeast(120f).dp)) {
            // Rows are keyed by type, so every type may appear only once in the list; LazyColumn
            // fails on duplicate keys.
            items(items.size, { items[it].type }) { index ->
                val item = items[index]
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(item.type.title, color = style.primaryText, modifier = Modifier.weight(1f))
                    // Removing the item and inserting it one place up swaps it with the item
                    // above; the first item does not move.
                    TextButton(onClick = { if (index > 0) items.add(index - 1, items.removeAt(index)) }) { Text("↑") }
                    // The same swap downward; the last item does not move.
                    TextButton(onClick = { if (index < items.lastIndex) items.add(index + 1, items.removeAt(index)) }) { Text("↓") }
                    // The item is replaced with a copy rather than changed in place, so the state
                    // list sees the change and recomposes.
                    Switch(item.enabled, { items[index] = item.copy(enabled = it) })
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onDismiss) { Text("取消", color = style.secondaryText) }
            // A plain copy of the edited list is handed on in the order shown, and the dialog
            // closes.
            TextButton(onClick = { onSave(items.toList()); onDismiss() }) { Text("保存", color = style.accent) }
        }
    }
}
