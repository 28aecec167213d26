package io.legado.app.ui.main.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier

import io.legado.app.ui.main.bookshelf.compose.BookshelfListPalette
import io.legado.app.ui.main.bookshelf.compose.BookshelfListRenderConfig

import kotlin.jvm.functions.Function4

import sh.calvin.reorderable.ReorderableCollectionItemScope
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

/**
 * One row of a suite's widget list; the row can be dragged to reorder, edited or deleted.
 */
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
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Compose change flags for the item scope and the index
        var dirty = changed
        // Flags of zero mean the caller gave no change info, so the composer is asked: 4 marks the
        // scope changed and 2 unchanged; for the index the values are 32 and 16.
        if (changed and 6 == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Example: an unchanged scope and a changed index give dirty 2 or 32 = 34; 34 and 0x93 is
        // 2, not 146, so the row runs.
        if (composer.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }

            // Throws when index is outside items.
            val widget = items[index]
            composer.startReplaceGroup(403421360)
            sourceInformation(
                composer,
                "CN(widget)*806@33970L1571,806@33923L1618:DiscoverySuiteManageActivity.kt#773vn"
            )
            // The remembered lambda takes this block on every pass, so it sees the current widget
            // and callbacks.
            val content = rememberComposableLambda(
                -276102533,
                true,
                { itemScope: ReorderableCollectionItemScope, isDragging: Boolean, itemComposer: Composer, _: Int ->
                    DiscoverySuiteDetailWidgetRow(
                        widget = widget,
                        renderConfig = renderConfig,
                        palette = palette,
                        isDragging = isDragging,
                        dragHandleModifier = with(itemScope) {
                            // On drag stop the order held in orderedWidgets is reported, not the
                            // items list this instance was built with.
                            Modifier.draggableHandle(
                                onDragStopped = {
                                    onReorderWidgets(suite, orderedWidgets.value)
                                }
                            )
                        },
                        onEdit = {
                            onEditWidget(suite, widget)
                        },
                        onDelete = {
                            onDeleteWidget(suite, widget)
                        },
                        composer = itemComposer,
                        changed = 0
                    )
                },
                composer,
                54
            )
            // Only the scope flags (mask 0xe) carry over; the index flags are dropped.
            scope.ReorderableItem(
                state = reorderState,
                key = widget.id,
                content = content,
                composer = composer,
                changed = dirty and 0xe or 0x180000
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Reached only when the composer lets the row be skipped.
        composer.skipToGroupEnd()
    }
}
