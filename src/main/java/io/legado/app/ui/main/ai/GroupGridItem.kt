/*
 * Renders one card of a lazy group grid. It reads the group at the given index and passes the
 * activity's card composable a remembered SelectGroupAndBestRole action. A click on that card
 * writes both selectedGroup and selectedRole, the shared state handed in by the caller.
 */
package io.legado.app.ui.main.ai

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class GroupGridItem(
    private val items: List<AiChatActivity.CharacterPickGroup>,
    private val activity: AiChatActivity,
    private val selectedGroup: MutableState<AiChatActivity.CharacterPickGroup?>,
    private val selectedRole: MutableIntState
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, otherwise the lookup throws.
        val group = items[index]
        // Recreate the click action only when one of its captured values changes
        val onClick = remember(selectedGroup, group, selectedRole, activity) {
            SelectGroupAndBestRole(group, activity, selectedGroup, selectedRole)
        }
        activity.CharacterBookGridCardV2(group, onClick)
    }
}
