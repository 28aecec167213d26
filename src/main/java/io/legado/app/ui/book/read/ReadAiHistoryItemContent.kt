/*
 * Draws one entry of a lazy list of AI reading-chat sessions as a clickable card. The object holds
 * the whole item list, the style and two callbacks. Compose calls invoke with a list index, which
 * looks up and casts the item, then shows its title and a line built from the chapter and update
 * time. Tapping the card passes the session id to onOpenSession, and tapping the trailing delete
 * label passes it to onDeleteSession.
 */
package io.legado.app.ui.book.read

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.legado.app.R
import io.legado.app.ui.main.ai.compose.AiComposeStyle
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Renders one session card of the AI chat history list: title, chapter and time, and a delete button.
 */
class ReadAiHistoryItemContent(
    items: List<Any?>,
    onOpenSession: Function1<String, Unit>,
    style: AiComposeStyle,
    onDeleteSession: Function1<String, Unit>,
    timeFormat: SimpleDateFormat
) {
    /**
     * Indexed by position in invoke, so each element reached must be a ReadAiSession or the cast
     * there throws ClassCastException.
     */
    private val items: List<Any?>
    private val onOpenSession: Function1<String, Unit>
    private val style: AiComposeStyle
    private val onDeleteSession: Function1<String, Unit>
    /**
     * Formats session.updatedAt, which is read as epoch milliseconds through Date.
     */
    private val timeFormat: SimpleDateFormat
    init {
        this.items = items
        this.onOpenSession = onOpenSession
        this.style = style
        this.onDeleteSession = onDeleteSession
        this.timeFormat = timeFormat
    }
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items' bounds, otherwise get throws IndexOutOfBoundsException.
        val session: ReadAiSession = items.get(index) as ReadAiSession
        val containerShape = RoundedCornerShape(style.metrics.cardRadius)
        val containerBorder = BorderStroke(style.metrics.strokeWidth, style.colors.stroke)
        Surface(onClick = { onOpenSession.invoke(session.id) }, shape = containerShape, color = style.colors.cardSurface, border = containerBorder) {
            Row(modifier = Modifier.padding(start = 12.dp, top = 10.dp, end = 8.dp, bottom = 10.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the text column all width left over, keeping the delete label
                // at the end and letting long text ellipsize.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // An empty or whitespace-only title falls back to the localized new-chat
                    // string.
                    val title = session.title.takeIf { it.isNotBlank() } ?: stringResource(R.string.ai_new_chat)
                    Text(text = title, color = style.colors.primaryText, fontSize = 13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    // With chapter "Chapter 3" this gives "Chapter 3 - " followed by the formatted
                    // time, and a blank chapter leaves only the time.
                    val metaText = buildString {
                        if (!session.chapterTitle.isBlank()) {
                            append(session.chapterTitle).append(" - ")
                        }
                        append(timeFormat.format(Date(session.updatedAt)))
                    }
                    val verticalOffset = 4.dp
                    Text(text = metaText, modifier = Modifier.padding(top = verticalOffset), color = style.colors.secondaryText, fontSize = 11.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
                // Separate click target with a transparent colour, so the card surface still shows
                // behind the delete label.
                Surface(onClick = { onDeleteSession.invoke(session.id) }, modifier = Modifier, shape = RoundedCornerShape(style.metrics.chipRadius), color = Color.Transparent) {
                    Text(text = stringResource(R.string.delete), modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp), color = style.colors.accent, fontSize = 12.sp)
                }
            }
        }
    }
}
