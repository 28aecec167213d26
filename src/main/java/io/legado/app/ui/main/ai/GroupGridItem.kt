package io.legado.app.ui.main.ai

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Content of one grid cell, drawing the group at the given index as a card.
 */
internal class GroupGridItem(
    private val items: List<AiChatActivity.CharacterPickGroup>,
    private val activity: AiChatActivity,
    private val selectedGroup: MutableState<AiChatActivity.CharacterPickGroup?>,
    private val selectedRole: MutableIntState
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)539@23988L22:LazyGridDsl.kt#7791vq")
        // Bits 1-2 (mask 6) report whether scope changed. If the caller left them 0, scope is
        // compared here: 4 means changed and 2 means same.
        var changeda = if ((changed and 6) == 0) {
            changed or if (composer.changed(scope)) {
                4
            } else {
                2
            }
        } else {
            changed
        }
        // Bits 4-5 (mask 48) do the same for index: 32 means changed and 16 means same.
        if ((changeda and 48) == 0) {
            changeda = changeda or if (composer.changed(index)) {
                32
            } else {
                16
            }
        }
        // A masked value of 146 means scope and index were both reported unchanged, so the body
        // may be skipped. Otherwise skipToGroupEnd keeps the previous output.
        if (composer.shouldExecute((changeda and 147) != 146, changeda and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1117249557, changeda, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)")
            }

            // Throws if index is outside items.
            val group = items.get(index)
            composer.startReplaceGroup(1756820037)
            sourceInformation(composer, "CN(group)*846@33687L187,844@33557L355:AiChatActivity.kt#x2qqfs")
            sourceInformationMarkerStart(composer, 56675606, "CC(remember):AiChatActivity.kt#9igjgp")
            // Recreate the click action only when one of its captured values changes
            val invalid = composer.changed(selectedGroup) or composer.changedInstance(group) or
                composer.changed(selectedRole) or composer.changedInstance(activity)
            var action = composer.rememberedValue()
            // Composer.Empty means nothing is remembered yet, which is the first pass for this
            // slot.
            if (invalid || action === Composer.Empty) {
                action = SelectGroupAndBestRole(group, activity, selectedGroup, selectedRole)
                composer.updateRememberedValue(action)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = action as () -> Unit
            sourceInformationMarkerEnd(composer)
            // Passing 0 gives the card no change information, so it checks its own arguments.
            activity.CharacterBookGridCardV2(group, onClick, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
