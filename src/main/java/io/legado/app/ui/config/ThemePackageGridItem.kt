/*
 * Builds the item-content lambda for a lazy grid of theme packages. Each index is resolved to its
 * entry, and the per-entry callbacks supply the info text, preview data and menu actions shown by
 * ThemePackageGridCard.
 */
package io.legado.app.ui.config

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import io.legado.app.help.config.ThemePackageManager
import io.legado.app.ui.widget.compose.AppManagementMenuAction

/**
 * Entries from BUILTIN or REMOTE sources count as non-editable. Tapping an already applied entry
 * does nothing, so onApply runs only for unselected entries. The action list is built only when
 * the card invokes the actions lambda.
 */
internal fun themePackageGridItem(
    items: List<ThemePackageManager.Entry>,
    isApplied: (ThemePackageManager.Entry) -> Boolean,
    entryInfo: (ThemePackageManager.Entry) -> String,
    previewData: (ThemePackageManager.Entry) -> ThemePreviewData,
    entryActions: (ThemePackageManager.Entry) -> List<AppManagementMenuAction>,
    palette: io.legado.app.ui.widget.compose.AppManagementPalette,
    onApply: (ThemePackageManager.Entry) -> Unit,
    onEdit: (ThemePackageManager.Entry) -> Unit
): @Composable LazyGridItemScope.(Int) -> Unit = { index ->
    val entry = items[index]
    val isSelected = isApplied(entry)
    val isEditable = entry.source != ThemePackageManager.Source.BUILTIN &&
        entry.source != ThemePackageManager.Source.REMOTE
    ThemePackageGridCard(
        entry = entry,
        info = entryInfo(entry),
        preview = previewData(entry),
        isSelected = isSelected,
        isEditable = isEditable,
        actions = { entryActions(entry) },
        palette = palette,
        onApply = { if (!isSelected) onApply(entry) },
        onEdit = { onEdit(entry) }
    )
}
