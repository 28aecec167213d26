/*
 * Serves as the content lambda for one widget entry in the reorderable manage list. It hands
 * WidgetManageRow the widget and render config, plus edit and delete actions bound to this suite
 * and widget. It also passes a drag handle that reports the new order through orderedWidgets when
 * a drag ends.
 */
package io.legado.app.ui.main.explore

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import io.legado.app.ui.main.bookshelf.compose.BookshelfListPalette
import io.legado.app.ui.main.bookshelf.compose.BookshelfListRenderConfig
import sh.calvin.reorderable.ReorderableCollectionItemScope

internal class WidgetManageItem(
    private val widget: DiscoverySuiteWidget,
    private val renderConfig: BookshelfListRenderConfig,
    private val onEditWidget: (DiscoverySuite, DiscoverySuiteWidget) -> Unit,
    private val suite: DiscoverySuite,
    private val onDeleteWidget: (DiscoverySuite, DiscoverySuiteWidget) -> Unit,
    private val onReorderWidgets: (DiscoverySuite, List<DiscoverySuiteWidget>) -> Unit,
    private val orderedWidgets: MutableState<List<DiscoverySuiteWidget>>,
    private val palette: BookshelfListPalette
) : @Composable ReorderableCollectionItemScope.(Boolean) -> Unit {

    @Composable
    override fun ReorderableCollectionItemScope.invoke(it: Boolean) {
        // ReorderHandleContent gets this reorderable scope, which its draggableHandle modifier
        // needs.
        WidgetManageRow(
            widget = widget,
            renderConfig = renderConfig,
            onEdit = remember(onEditWidget, suite, widget) {
                // Keyed on callback, suite and widget, so the row keeps the same action object
                // across recompositions until one of them changes; the delete action below follows
                // the same rule.
                EditWidgetAction(onEditWidget, suite, widget)
            },
            onDelete = remember(onDeleteWidget, suite, widget) {
                DeleteWidgetAction(onDeleteWidget, suite, widget)
            },
            dragHandleContent = ReorderHandleContent(
                this,
                onReorderWidgets,
                suite,
                orderedWidgets,
                palette
            )
        )
    }
}
