/*
 * Renders one widget row of a suite's detail list inside a reorderable lazy list, looking the
 * widget up by its index in items. The row is wrapped in a ReorderableItem keyed by the widget id.
 * Its drag handle reports the whole order held in orderedWidgets to onReorderWidgets only when a
 * drag stops, so the callback gets one final order per drag rather than each step. Edit and delete
 * taps pass the suite together with this row's widget.
 */
package io.legado.app.ui.main.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import io.legado.app.ui.main.bookshelf.compose.BookshelfListPalette
import io.legado.app.ui.main.bookshelf.compose.BookshelfListRenderConfig
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

class DiscoverySuiteDetailItemContent(
    private val items: List<DiscoverySuiteWidget>,
    private val reorderState: ReorderableLazyListState,
    private val renderConfig: BookshelfListRenderConfig,
    private val onEditWidget: (DiscoverySuite, DiscoverySuiteWidget) -> Unit,
    private val suite: DiscoverySuite,
    private val onDeleteWidget: (DiscoverySuite, DiscoverySuiteWidget) -> Unit,
    private val onReorderWidgets: (DiscoverySuite, List<DiscoverySuiteWidget>) -> Unit,
    private val orderedWidgets: MutableState<List<DiscoverySuiteWidget>>,
    private val palette: BookshelfListPalette
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // An index outside items throws, so the list must be sized from this same items list.
        val widget = items[index]
        with(scope) {
            // Keying by widget id keeps the drag state on the same widget while indexes shift
            // during a move.
            ReorderableItem(state = reorderState, key = widget.id) { isDragging ->
                DiscoverySuiteDetailWidgetRow(
                    widget = widget,
                    renderConfig = renderConfig,
                    palette = palette,
                    isDragging = isDragging,
                    dragHandleModifier = Modifier.draggableHandle(
                        onDragStopped = {
                            onReorderWidgets(suite, orderedWidgets.value)
                        }
                    ),
                    onEdit = {
                        onEditWidget(suite, widget)
                    },
                    onDelete = {
                        onDeleteWidget(suite, widget)
                    }
                )
            }
        }
    }
}
