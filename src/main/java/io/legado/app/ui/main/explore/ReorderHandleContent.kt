/*
 * Draws the drag handle for one widget row inside a reorderable list. The handle is a 42dp box
 * that centres a 24dp drag icon tinted with the palette's secondary text colour. Dragging the
 * handle moves the item. When the drag stops, a ReorderWidgetsAction passes the suite and the list
 * held in orderedWidgets to the reorder callback.
 */
package io.legado.app.ui.main.explore

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.legado.app.R
import io.legado.app.ui.main.bookshelf.compose.BookshelfListPalette
import sh.calvin.reorderable.ReorderableCollectionItemScope

internal class ReorderHandleContent(
    private val reorderableItem: ReorderableCollectionItemScope,
    private val onReorderWidgets: (DiscoverySuite, List<DiscoverySuiteWidget>) -> Unit,
    private val suite: DiscoverySuite,
    private val orderedWidgets: MutableState<List<DiscoverySuiteWidget>>,
    private val palette: BookshelfListPalette
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // draggableHandle is only reachable inside the reorderable item scope, which is why this
        // is built in a with block.
        val handleModifier = with(reorderableItem) {
            Modifier
                .padding(end = 4.dp)
                .size(42.dp)
                .draggableHandle(
                    onDragStopped = remember(onReorderWidgets, suite) {
                        // This is remembered on the callback and suite only. The action keeps the
                        // MutableState itself and reads its value when invoked, so the order
                        // reported is the one held at drag end.
                        ReorderWidgetsAction(onReorderWidgets, suite, orderedWidgets)
                    }
                )
        }
        Box(
            modifier = handleModifier,
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_drag_handle),
                contentDescription = stringResource(R.string.sort),
                modifier = Modifier.size(24.dp),
                tint = palette.secondaryText
            )
        }
    }
}
