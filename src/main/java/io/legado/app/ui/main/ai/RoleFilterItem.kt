package io.legado.app.ui.main.ai

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Content of one role chip row entry, drawing the filter at the given index.
 */
internal class RoleFilterItem(
    private val items: List<AiChatActivity.CharacterRoleFilter>,
    private val activity: AiChatActivity,
    private val selectedRole: MutableIntState
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var changedA = changed
        // Scope bits (mask 6): 4 means changed and 2 means same. They are filled in only when the
        // caller left them 0.
        if ((changed and 6) == 0) {
            changedA = changedA or if (composer.changed(scope)) {
                4
            } else {
                2
            }
        }
        // Index bits (mask 48): 32 means changed and 16 means same.
        if ((changedA and 48) == 0) {
            changedA = changedA or if (composer.changed(index)) {
                32
            } else {
                16
            }
        }
        // 146 means scope and index are both unchanged. The previous chip is kept and nothing
        // below runs.
        if (!composer.shouldExecute((changedA and 147) != 146, changedA and 1)) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(802480018, changedA, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
        }

        // Throws if index is outside items.
        val filter = items.get(index)
        composer.startReplaceGroup(-291348438)
        sourceInformation(composer, "CN(filter)*873@35147L35,870@34940L276:AiChatActivity.kt#x2qqfs")
        // Recomputed on every pass and never remembered, so the highlight follows selectedRole as
        // soon as it changes.
        val selected = filter.roleLevel == selectedRole.intValue
        sourceInformationMarkerStart(composer, 1930270696, "CC(remember):AiChatActivity.kt#9igjgp")
        // Recreate the click action only when one of its captured values changes
        val invalid = composer.changed(selectedRole) or composer.changed(filter)
        var action = composer.rememberedValue()
        // Composer.Empty means no action has been remembered yet.
        if (invalid || action === Composer.Empty) {
            action = RoleFilterSelectAction(filter, selectedRole)
            composer.updateRememberedValue(action)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = action as () -> Unit
        sourceInformationMarkerEnd(composer)
        activity.CharacterRoleFilterChipV2(filter, selected, onClick, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
