/*
 * Renders one suite row of the suite management list, looking the suite up by its index in items.
 * The row is marked current when the suite id equals selectedSuiteId, and its subtitle shows the
 * widget count. Its overflow menu is built from small action objects that each bind one callback
 * to this suite. These objects are remembered per callback and suite, so the same instances return
 * across recompositions until either of those changes. Tapping the row itself opens the suite, the
 * same as the edit menu entry.
 */
package io.legado.app.ui.main.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.legado.app.R
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.AppManagementPalette

class DiscoverySuiteListItemContent(
    private val items: List<DiscoverySuite>,
    private val selectedSuiteId: String?,
    private val managementPalette: AppManagementPalette,
    private val onOpenSuite: (DiscoverySuite) -> Unit,
    private val onSetCurrentSuite: (DiscoverySuite) -> Unit,
    private val onRenameSuite: (DiscoverySuite) -> Unit,
    private val onAliasSuite: (DiscoverySuite) -> Unit,
    private val onDeleteSuite: (DiscoverySuite) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val suite = items[index]
        val isCurrent = suite.id == selectedSuiteId
        val displayName = suite.displayName
        // With a null selectedSuiteId no suite is current, so every subtitle is only the count;
        // for example, 3 widgets gives "3 个控件".
        val subtitle = if (isCurrent) {
            "当前套件 · ${suite.widgets.size} 个控件"
        } else {
            "${suite.widgets.size} 个控件"
        }
        val height = 58.dp
        val editTitle = stringResource(R.string.edit)
        val openAction = remember(onOpenSuite, suite) { DiscoverySuiteOpenMenuAction(onOpenSuite, suite) }
        val setCurrentAction = remember(onSetCurrentSuite, suite) { DiscoverySuiteSetCurrentAction(onSetCurrentSuite, suite) }
        val renameAction = remember(onRenameSuite, suite) { DiscoverySuiteRenameAction(onRenameSuite, suite) }
        val aliasAction = remember(onAliasSuite, suite) { DiscoverySuiteAliasAction(onAliasSuite, suite) }
        val deleteAction = remember(onDeleteSuite, suite) { DiscoverySuiteDeleteAction(onDeleteSuite, suite) }
        val trailingActions = buildList {
            add(AppManagementMenuAction(title = editTitle, onClick = openAction))
            // The current suite has no set-as-current entry, so its menu has four entries and
            // every other suite's menu has five.
            if (!isCurrent) {
                add(AppManagementMenuAction(title = "设为当前", onClick = setCurrentAction))
            }
            add(AppManagementMenuAction(title = "重命名", onClick = renameAction))
            add(AppManagementMenuAction(title = "别名", onClick = aliasAction))
            add(AppManagementMenuAction(title = "删除", bold = true, onClick = deleteAction))
        }
        val palette = managementPalette
        // This is a separate class from the menu's open action, though both call onOpenSuite with
        // this suite.
        val rowAction = remember(onOpenSuite, suite) { DiscoverySuiteOpenRowAction(onOpenSuite, suite) }
        // No drag handle, and every row has the fixed 58.dp height.
        AppManagementListRow(
            title = displayName,
            palette = palette,
            subtitle = subtitle,
            isSelected = isCurrent,
            minHeight = height,
            onClick = rowAction,
            moreActions = trailingActions
        )
    }
}
