/*
 * Renders one appearance-kit cell of a lazy grid by taking the item at the given index and
 * building an AppearanceKitCard with its preview, current state and handlers. The card is marked
 * current when the kit id equals currentKitId; tapping applies the kit only when it is not already
 * current, and only imported themes get an edit handler.
 */
package io.legado.app.ui.config

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import io.legado.app.help.config.AppearanceKit
import io.legado.app.help.config.AppearanceKitType
import io.legado.app.ui.widget.compose.AppManagementPalette

internal class KitSectionItemContent(
    private val items: List<Any?>,
    private val previews: Map<String, KitPreviewData>,
    private val currentKitId: String,
    private val palette: AppManagementPalette,
    private val onApply: (AppearanceKit) -> Unit,
    private val onEdit: (AppearanceKit) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        // The cast throws if the item is not an AppearanceKit, so items must hold only kits.
        val kit = items[index] as AppearanceKit
        AppearanceKitCard(
            kit,
            previews[kit.id] ?: KitPreviewData.default(),
            kit.id == currentKitId,
            palette,
            { if (kit.id != currentKitId) onApply(kit) },
            if (kit.type == AppearanceKitType.IMPORTED_THEME) {
                { onEdit(kit) }
            } else {
                // Other kit types get no edit handler.
                null
            },
        )
    }
}
