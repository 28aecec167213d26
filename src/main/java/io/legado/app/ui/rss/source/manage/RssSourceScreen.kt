/*
 * Shows the RSS source management list in a lazy column. When reordering is enabled the rows can
 * be dragged; otherwise they form a plain keyed list. RssSourceScreen keeps a local ordered copy
 * of the sources that drag moves rewrite. That copy is reset from the incoming list when reorder
 * mode or a displayed field changes, and the final order goes to onReorder only when a drag stops.
 * Each item passes through RssSourceRow, which binds its callbacks to the source, and then
 * RssSourceItemRow, which maps the source's fields onto the shared management row.
 */
package io.legado.app.ui.rss.source.manage

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.legado.app.R
import io.legado.app.data.entities.RssSource
import io.legado.app.ui.widget.compose.AppManagementLazyColumn
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.AppManagementPalette
import io.legado.app.ui.widget.compose.rememberAppManagementPalette
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

@Composable
internal fun RssSourceScreen(
    sources: List<RssSource>,
    selectedUrls: Set<String>,
    isSelectMode: Boolean,
    reorderEnabled: Boolean,
    onReorder: (List<RssSource>) -> Unit,
    onToggleSelect: (RssSource) -> Unit,
    onToggleEnabled: (RssSource, Boolean) -> Unit,
    onEdit: (RssSource) -> Unit,
    sourceMenuActions: (RssSource) -> List<AppManagementMenuAction>,
) {
    val palette = rememberAppManagementPalette()
    val listState = rememberLazyListState()
    // A new snapshot is built on every composition, but it only reaches the local copy through the
    // effect below, so a plain recomposition does not undo a drag in progress.
    val sourceSnapshot = sources.toList()
    // Signature over the displayed fields, so the ordered copy is reset whenever any of them changes
    val sourceSignature = sourceSnapshot.joinToString(separator = "\u001F") { source ->
        listOf(
            source.sourceUrl,
            source.sourceName,
            source.sourceGroup.orEmpty(),
            source.sourceComment.orEmpty(),
            source.enabled.toString(),
            source.customOrder.toString(),
            source.loginUrl.orEmpty(),
            source.type.toString()
        ).joinToString("\u001E")
    }
    // remember has no key, so the initial list comes only from the first composition. Referential
    // equality makes every assignment of a new list instance recompose, even when its contents are
    // equal.
    val mutableRssSources = remember { mutableStateOf(sourceSnapshot, referentialEqualityPolicy()) }
    // Keyed on the mode flag and the signature. For example, flipping one source's enabled switch
    // changes the signature and replaces the local copy, which drops any reordered state that
    // onReorder has not yet persisted.
    LaunchedEffect(reorderEnabled, sourceSignature) {
        mutableRssSources.value = sourceSnapshot
    }
    // Called for each step of a drag. Example: with [A, B, C], a move from 0 to 2 removes A to
    // leave [B, C], then inserts it at 2, giving [B, C, A]. The indexes line up with list
    // positions because the column holds no other items.
    val reorderableLazyListState = rememberReorderableLazyListState(listState) { from, to ->
        mutableRssSources.value = mutableRssSources.value.toMutableList().apply {
            add(to.index, removeAt(from.index))
        }
    }
    // The same listState drives both the column and the reorder state, so drag positions are
    // measured against the rendered layout.
    AppManagementLazyColumn(
        palette = palette,
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        // Only this branch reads the local copy; the other branch renders sources directly.
        if (reorderEnabled) {
            // sourceUrl is both the lazy key and the ReorderableItem key, and the two must match
            // for the dragged row to be tracked. Duplicate URLs break the lazy list's unique-key
            // requirement.
            items(
                mutableRssSources.value,
                key = { it.sourceUrl },
                contentType = { "rssSource" }
            ) { source ->
                ReorderableItem(reorderableLazyListState, source.sourceUrl) {
                    // onReorder receives the whole current order once, when the drag stops, not on
                    // every move.
                    RssSourceRow(
                        palette,
                        selectedUrls,
                        isSelectMode,
                        onToggleSelect,
                        onToggleEnabled,
                        onEdit,
                        sourceMenuActions,
                        source,
                        dragHandle = {
                            Icon(
                                painter = painterResource(R.drawable.ic_drag_handle),
                                contentDescription = stringResource(R.string.sort),
                                modifier = Modifier
                                    .padding(end = 6.dp)
                                    .size(22.dp)
                                    .draggableHandle(onDragStopped = { onReorder(mutableRssSources.value) }),
                                tint = palette.settings.secondaryText,
                            )
                        },
                    )
                }
            }
        } else {
            items(
                sources,
                key = { it.sourceUrl },
                contentType = { "rssSource" }
            ) { source ->
                RssSourceRow(
                    palette,
                    selectedUrls,
                    isSelectMode,
                    onToggleSelect,
                    onToggleEnabled,
                    onEdit,
                    sourceMenuActions,
                    source,
                )
            }
        }
    }
}

/**
 * Derives selection from sourceUrl membership and closes over the source, so the row's callbacks
 * need no argument. The menu actions are rebuilt whenever this row recomposes.
 */
@Composable
private fun RssSourceRow(
    palette: AppManagementPalette,
    selectedUrls: Set<String>,
    isSelectMode: Boolean,
    onToggleSelect: (RssSource) -> Unit,
    onToggleEnabled: (RssSource, Boolean) -> Unit,
    onEdit: (RssSource) -> Unit,
    sourceMenuActions: (RssSource) -> List<AppManagementMenuAction>,
    source: RssSource,
    dragHandle: (@Composable () -> Unit)? = null
) {
    RssSourceItemRow(
        source = source,
        palette = palette,
        isSelected = source.sourceUrl in selectedUrls,
        isSelectMode = isSelectMode,
        onToggleSelect = { onToggleSelect(source) },
        onToggleEnabled = { onToggleEnabled(source, it) },
        onEdit = { onEdit(source) },
        moreActions = sourceMenuActions(source),
        dragHandle = dragHandle
    )
}

@Composable
private fun RssSourceItemRow(
    source: RssSource,
    palette: AppManagementPalette,
    isSelected: Boolean,
    isSelectMode: Boolean,
    onToggleSelect: () -> Unit,
    onToggleEnabled: (Boolean) -> Unit,
    onEdit: () -> Unit,
    moreActions: List<AppManagementMenuAction>,
    dragHandle: (@Composable () -> Unit)? = null,
) {
    // A tap toggles selection in select mode and opens the editor otherwise. The checkbox appears
    // only in select mode, and the group is shown as a single-line subtitle.
    AppManagementListRow(
        title = source.sourceName,
        palette = palette,
        subtitle = source.sourceGroup,
        isSelected = isSelected,
        isSelectMode = isSelectMode,
        selectable = true,
        showCheckbox = isSelectMode,
        onCheckedChange = onToggleSelect,
        switchChecked = source.enabled,
        onSwitchCheckedChange = onToggleEnabled,
        titleMaxLines = 1,
        subtitleMaxLines = 1,
        minHeight = 56.dp,
        showDivider = false,
        onClick = { if (isSelectMode) onToggleSelect() else onEdit() },
        onToggleSelect = onToggleSelect,
        onEdit = onEdit,
        moreActions = moreActions,
        dragHandle = dragHandle,
    )
}
