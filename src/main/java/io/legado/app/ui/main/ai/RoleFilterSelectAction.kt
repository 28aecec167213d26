/*
 * Click action for a role filter chip that stores the filter's roleLevel in the shared
 * selectedRole state.
 */
package io.legado.app.ui.main.ai

import androidx.compose.runtime.MutableIntState

internal class RoleFilterSelectAction(private val filter: AiChatActivity.CharacterRoleFilter, private val selectedRole: MutableIntState) : Function0<Unit> {
    override fun invoke() {
        selectedRole.intValue = filter.roleLevel
    }
}
