package io.legado.app.ui.main.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import io.legado.app.R
import io.legado.app.ui.widget.compose.AppManagementListRow
import io.legado.app.ui.widget.compose.AppManagementMenuAction
import io.legado.app.ui.widget.compose.AppManagementPalette

import kotlin.jvm.functions.Function4

/**
 * One row of the suite list: the name, the widget count and a menu of actions for that suite.
 */
class DiscoverySuiteListItemContent(
    private val items: List<DiscoverySuite>,
    private val selectedSuiteId: String?,
    private val managementPalette: AppManagementPalette,
    private val onOpenSuite: (DiscoverySuite) -> Unit,
    private val onSetCurrentSuite: (DiscoverySuite) -> Unit,
    private val onRenameSuite: (DiscoverySuite) -> Unit,
    private val onAliasSuite: (DiscoverySuite) -> Unit,
    private val onDeleteSuite: (DiscoverySuite) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    /**
     * Remembered actions come back untyped; each is a Function0<Unit>, so the casts to () -> Unit
     * hold.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Compose change flags for the item scope and the index
        var dirty = changed
        // These are the same change flags as the widget rows: 4 or 2 for the scope, 32 or 16 for
        // the index.
        if (changed and 6 == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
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
            val suite = items[index]
            composer.startReplaceGroup(-1807062750)
            sourceInformation(
                composer,
                "CN(suite)*707@30226L22,687@29125L1137:DiscoverySuiteManageActivity.kt#773vn"
            )
            // With selectedSuiteId null, no suite with a non-null id counts as current.
            val isCurrent = suite.id == selectedSuiteId
            val displayName = suite.displayName
            // Example: the current suite with 3 widgets reads "当前套件 · 3 个控件", any other suite
            // reads "3 个控件".
            val subtitle = if (isCurrent) {
                "当前套件 · ${suite.widgets.size} 个控件"
            } else {
                "${suite.widgets.size} 个控件"
            }
            val height = 58.dp
            // This group holds the menu's string lookup and remembered actions and is closed right
            // after buildList.
            composer.startReplaceGroup(-196824181)
            sourceInformation(
                composer,
                "*699@29638L29,699@29679L22,703@29944L24,704@30042L23,705@30154L24"
            )
            // Menu order is edit, set current (non-current suites only), rename, alias, then
            // delete in bold; the current suite gets four entries and the others get five.
            val trailingActions = buildList<AppManagementMenuAction> {
                val editTitle = stringResource(
                    R.string.edit,
                    composer,
                    0
                )
                sourceInformationMarkerStart(
                    composer,
                    -2106862299,
                    "CC(remember):DiscoverySuiteManageActivity.kt#9igjgp"
                )
                // Each action is rebuilt only when its callback or this suite changes, so onClick
                // keeps the same instance across recompositions.
                val openChanged = composer.changed(onOpenSuite) or composer.changedInstance(suite)
                var openAction = composer.rememberedValue()
                if (openChanged || openAction === Composer.Empty) {
                    openAction = DiscoverySuiteOpenMenuAction(onOpenSuite, suite)
                    composer.updateRememberedValue(openAction)
                }
                sourceInformationMarkerEnd(composer)
                this.add(
                    AppManagementMenuAction(
                        title = editTitle,
                        onClick = openAction as () -> Unit
                    )
                )
                // Both branches open a replace group with different keys, so toggling isCurrent
                // swaps only this group and leaves the later rename, alias and delete slots in
                // line.
                if (!isCurrent) {
                    composer.startReplaceGroup(-888157936)
                    sourceInformation(
                        composer,
                        "701@29819L28"
                    )
                    sourceInformationMarkerStart(
                        composer,
                        -2106857813,
                        "CC(remember):DiscoverySuiteManageActivity.kt#9igjgp"
                    )
                    val setCurrentChanged = composer.changed(onSetCurrentSuite) or composer.changedInstance(suite)
                    var setCurrentAction = composer.rememberedValue()
                    if (setCurrentChanged || setCurrentAction === Composer.Empty) {
                        setCurrentAction = DiscoverySuiteSetCurrentAction(onSetCurrentSuite, suite)
                        composer.updateRememberedValue(setCurrentAction)
                    }
                    sourceInformationMarkerEnd(composer)
                    this.add(
                        AppManagementMenuAction(
                            title = "设为当前",
                            onClick = setCurrentAction as () -> Unit
                        )
                    )
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(-888032045)
                    composer.endReplaceGroup()
                }
                // Remembered values are read back in call order, so these blocks must keep their
                // order.
                sourceInformationMarkerStart(
                    composer,
                    -2106853817,
                    "CC(remember):DiscoverySuiteManageActivity.kt#9igjgp"
                )
                val renameChanged = composer.changed(onRenameSuite) or composer.changedInstance(suite)
                var renameAction = composer.rememberedValue()
                if (renameChanged || renameAction === Composer.Empty) {
                    renameAction = DiscoverySuiteRenameAction(onRenameSuite, suite)
                    composer.updateRememberedValue(renameAction)
                }
                sourceInformationMarkerEnd(composer)
                this.add(
                    AppManagementMenuAction(
                        title = "重命名",
                        onClick = renameAction as () -> Unit
                    )
                )
                sourceInformationMarkerStart(
                    composer,
                    -2106850682,
                    "CC(remember):DiscoverySuiteManageActivity.kt#9igjgp"
                )
                val aliasChanged = composer.changed(onAliasSuite) or composer.changedInstance(suite)
                var aliasAction = composer.rememberedValue()
                if (aliasChanged || aliasAction === Composer.Empty) {
                    aliasAction = DiscoverySuiteAliasAction(onAliasSuite, suite)
                    composer.updateRememberedValue(aliasAction)
                }
                sourceInformationMarkerEnd(composer)
                this.add(
                    AppManagementMenuAction(
                        title = "别名",
                        onClick = aliasAction as () -> Unit
                    )
                )
                sourceInformationMarkerStart(
                    composer,
                    -2106847097,
                    "CC(remember):DiscoverySuiteManageActivity.kt#9igjgp"
                )
                val deleteChanged = composer.changed(onDeleteSuite) or composer.changedInstance(suite)
                var deleteAction = composer.rememberedValue()
                if (deleteChanged || deleteAction === Composer.Empty) {
                    deleteAction = DiscoverySuiteDeleteAction(onDeleteSuite, suite)
                    composer.updateRememberedValue(deleteAction)
                }
                sourceInformationMarkerEnd(composer)
                this.add(
                    AppManagementMenuAction(
                        title = "删除",
                        bold = true,
                        onClick = deleteAction as () -> Unit
                    )
                )
            }
            composer.endReplaceGroup()
            val palette = managementPalette
            sourceInformationMarkerStart(
                composer,
                -196803826,
                "CC(remember):DiscoverySuiteManageActivity.kt#9igjgp"
            )
            // A tap on the row opens the suite, as the edit entry does, through its own remembered
            // action.
            val rowChanged = composer.changed(onOpenSuite) or composer.changedInstance(suite)
            var rowAction = composer.rememberedValue()
            if (rowChanged || rowAction === Composer.Empty) {
                rowAction = DiscoverySuiteOpenRowAction(onOpenSuite, suite)
                composer.updateRememberedValue(rowAction)
            }
            sourceInformationMarkerEnd(composer)
            // The drag handle is hidden and every row has the fixed 58.dp height.
            AppManagementListRow(
                title = displayName,
                palette = palette,
                subtitle = subtitle,
                selected = isCurrent,
                showDragHandle = false,
                height = height,
                onClick = rowAction as () -> Unit,
                trailingActions = trailingActions,
                composer = composer,
                changed = 196608,
                changed1 = 3072,
                changed2 = 0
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
