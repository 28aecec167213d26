/*
 * Renders one chip in a lazy row of role filters. The chip is selected when its roleLevel equals
 * selectedRole's current value. Its remembered RoleFilterSelectAction writes that level back into
 * selectedRole, which every chip shares, so selecting one chip deselects the rest.
 */
package io.legado.app.ui.main.ai

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableIntState

internal class RoleFilterItem(
    private val items: List<AiChatActivity.CharacterRoleFilter>,
    private val activity: AiChatActivity,
    private val selectedRole: MutableIntState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, otherwise the lookup throws.
        val filter = items[index]
        // Recomputed on every pass and never remembered, so the highlight follows selectedRole as
        // it changes.
        val selected = filter.roleLevel == selectedRole.intValue
        val onClick = remember(selectedRole, filter) { RoleFilterSelectAction(filter, selectedRole) }
        activity.CharacterRoleFilterChipV2(filter, selected, onClick)
    }
}
