/*
 * Two composable screens for navigation settings. The first lists navigation icon packages as
 * cards under a header card for bottom-bar items, and hands every apply, edit, add and day/night
 * action back to the caller through callbacks. The second keeps a local copy of the bottom-bar
 * item states. It reorders that copy on drag and flips visibility from switches. It reports the
 * whole list through onItemsChange when a drag stops or a switch changes. The two screens share no
 * state except through the caller.
 */
package io.legado.app.ui.config

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.legado.app.R
import io.legado.app.help.config.MainBottomNavConfig
import io.legado.app.help.config.NavigationBarIconConfig
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppPackageManageItemCard
import io.legado.app.ui.widget.compose.AppPackageManageScreen
import io.legado.app.ui.widget.compose.AppPackageManageSettingCard
import io.legado.app.ui.widget.compose.rememberAppManagementPalette
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

/**
 * 导航图标包管理综合页。
 * 该页面把导航图标包列为程序包条目，并承接应用、编辑和添加操作。
 */
@Composable
internal fun NavigationBarPackageManageScreen(
    entries: List<NavigationBarIconConfig.Entry>,
    activeDirName: String,
    isNightMode: Boolean,
    summaryText: String,
    bottomNavSummary: String,
    onSwitchDayNight: (Boolean) -> Unit,
    onAdd: () -> Unit,
    onManageBottomNavItems: () -> Unit,
    onApply: (NavigationBarIconConfig.Entry) -> Unit,
    onEdit: (NavigationBarIconConfig.Entry) -> Unit,
    entryInfo: (NavigationBarIconConfig.Entry) -> String,
    entryActions: (NavigationBarIconConfig.Entry) -> List<AppManagementMenuAction>
) {
    // The labels are resolved once here and reused by every entry card, rather than looked up
    // again per item.
    val applyLabel = stringResource(R.string.theme_apply)
    val appliedLabel = stringResource(R.string.theme_applied_state)
    val editLabel = stringResource(R.string.edit)
    val addLabel = stringResource(R.string.theme_add)
    AppPackageManageScreen(
        isNightMode = isNightMode,
        summaryText = summaryText,
        centerActionText = addLabel,
        onSwitchDayNight = onSwitchDayNight,
        onAdd = onAdd,
        headerExtra = { palette ->
            item(key = "main_bottom_bar_items") {
                // This fixed-key header item sits above the package entries and opens bottom-bar
                // item management through onManageBottomNavItems.
                AppPackageManageSettingCard(
                    title = stringResource(R.string.bottom_bar_items_manage),
                    summary = bottomNavSummary,
                    actionLabel = stringResource(R.string.edit),
                    palette = palette,
                    onClick = onManageBottomNavItems
                )
            }
        }
    ) { palette ->
        items(
            items = entries,
            key = { entry -> "${entry.dirName}_${entry.config.isNightMode}" }
        ) { entry ->
            val isActive = entry.dirName == activeDirName
            // An entry counts as active only when its dirName equals activeDirName, so the day and
            // night variants of one directory are both active together. For example, with
            // activeDirName "blue", both "blue_true" and "blue_false" show the applied label. The
            // "default" directory never gets the active style.
            AppPackageManageItemCard(
                name = entry.config.name,
                info = entryInfo(entry),
                isActive = isActive,
                showActiveStyle = entry.dirName != "default",
                actionLabel = if (isActive) appliedLabel else applyLabel,
                editLabel = editLabel,
                actions = entryActions(entry),
                palette = palette,
                onClick = { onApply(entry) },
                onEdit = { onEdit(entry) }
            )
        }
    }
}

/**
 * 底部导航项管理：支持拖动排序与显隐切换。
 */
@Composable
internal fun BottomNavItemsManageContent(
    initialItems: List<MainBottomNavConfig.ItemState>,
    onItemsChange: (List<MainBottomNavConfig.ItemState>) -> Unit
) {
    val palette = rememberAppManagementPalette()
    val lazyListState = rememberLazyListState()
    // The local copy lets drags reorder rows immediately, without waiting for the caller to push a
    // new list.
    var orderedItems by remember { mutableStateOf(initialItems) }
    // When the caller passes a different initialItems, the local order and visibility are
    // overwritten, including any drag that has not been reported yet.
    LaunchedEffect(initialItems) { orderedItems = initialItems }
    // The move removes the item at the source index and inserts it at the target. For [A,B,C]
    // moving from 0 to 2: removeAt(0) gives [B,C], then add(2, A) gives [B,C,A]. List indices
    // match list positions because the column holds only these items.
    val reorderableState = rememberReorderableLazyListState(lazyListState) { from, to ->
        orderedItems = orderedItems.toMutableList()
            .apply { add(to.index, removeAt(from.index)) }
    }
    // The height cap makes the list scroll within 460dp instead of growing with the number of
    // items.
    LazyColumn(
        modifier = Modifier
            .heightIn(max = 460.dp)
            .padding(bottom = 4.dp),
        state = lazyListState
    ) {
        // Each row is keyed by item.key, and that key must match the ReorderableItem key so the
        // drag state follows the right row.
        items(orderedItems, key = { item -> item.key }) { item ->
            val spec = MainBottomNavConfig.spec(item.key) ?: return@items
            ReorderableItem(
                state = reorderableState,
                key = item.key
            ) { _ ->
                AppManagementListRow(
                    title = stringResource(spec.titleRes),
                    palette = palette,
                    subtitle = when {
                        // The subtitle checks in order: a locked item shows the locked text
                        // whatever its visible flag, otherwise it shows the enabled or hidden
                        // text.
                        spec.lockedVisible -> stringResource(R.string.bottom_bar_item_locked)
                        item.visible -> stringResource(R.string.enabled)
                        else -> stringResource(R.string.bottom_bar_item_hidden)
                    },
                    switchChecked = if (spec.lockedVisible) null else item.visible,
                    onSwitchCheckedChange = if (spec.lockedVisible) {
                        // Locked items get neither a switch value nor a handler.
                        null
                    } else {
                        { checked ->
                            orderedItems = orderedItems.map {
                                // Only the row with the matching key changes; order and the other
                                // items are kept.
                                if (it.key == item.key) it.copy(visible = checked) else it
                            }
                            // A visibility change is reported at once with the full current order.
                            // A drag is reported only when it stops, not on every intermediate
                            // move.
                            onItemsChange(orderedItems)
                        }
                    },
                    dragHandle = {
                        Icon(
                            painter = painterResource(R.drawable.ic_drag_handle),
                            contentDescription = stringResource(R.string.sort),
                            tint = palette.settings.secondaryText,
                            modifier = Modifier
                                .padding(end = 8.dp)
                                .draggableHandle(
                                    onDragStopped = {
                                        onItemsChange(orderedItems)
                                    }
                                )
                        )
                    }
                )
            }
        }
    }
}
