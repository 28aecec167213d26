/*
 * Click action for a group card. It sets selectedGroup to the group and then sets selectedRole to
 * the level that the activity's bestRoleFor returns for that group.
 */
package io.legado.app.ui.main.ai

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SelectGroupAndBestRole(
    private val group: AiChatActivity.CharacterPickGroup,
    private val activity: AiChatActivity,
    private val selectedGroup: MutableState<AiChatActivity.CharacterPickGroup?>,
    private val selectedRole: MutableIntState
) : Function0<Unit> {
    override fun invoke() {
        selectedGroup.value = group
        selectedRole.intValue = activity.bestRoleFor(group)
    }
}
