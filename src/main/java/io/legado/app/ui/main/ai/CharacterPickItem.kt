package io.legado.app.ui.main.ai

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import io.legado.app.data.entities.BookCharacter

/**
 * Content of one character row in the picker, drawing the character at the given index.
 */
internal class CharacterPickItem(
    private val items: List<BookCharacter>,
    private val activity: AiChatActivity,
    private val addedCharacterIds: Set<String>,
    private val onCharacterSelected: (AiChatActivity.CharacterPickGroup?, BookCharacter) -> Unit,
    private val current: AiChatActivity.CharacterPickGroup?,
    private val onDismiss: () -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var changeda = changed
        // Scope bits (mask 6): 4 means changed and 2 means same. They are filled in only when the
        // caller left them 0.
        if ((changed and 6) == 0) {
            changeda = changeda or if (composer.changed(scope)) {
                4
            } else {
                2
            }
        }
        // Index bits (mask 48): 32 means changed and 16 means same.
        if ((changeda and 48) == 0) {
            changeda = changeda or if (composer.changed(index)) {
                32
            } else {
                16
            }
        }
        // 146 means scope and index are both unchanged. The row is left as it was.
        if (!composer.shouldExecute((changeda and 147) != 146, changeda and 1)) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(802480018, changeda, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
        }

        // Throws if index is outside items.
        val character = items.get(index)
        composer.startReplaceGroup(1016184680)
        sourceInformation(composer, "CN(character)*897@36421L171,894@36217L409:AiChatActivity.kt#x2qqfs")
        // Membership is checked by id, not by object, and is recomputed on every pass.
        val added = addedCharacterIds.contains(character.id)
        sourceInformationMarkerStart(composer, 171333773, "CC(remember):AiChatActivity.kt#9igjgp")
        // Recreate the click action only when one of its captured values changes
        val invalid = composer.changed(onCharacterSelected) or composer.changedInstance(current) or
            composer.changedInstance(character) or composer.changed(onDismiss)
        var action = composer.rememberedValue()
        // Composer.Empty means this slot holds no action yet.
        if (invalid || action === Composer.Empty) {
            action = CharacterPickAction(onCharacterSelected, current, character, onDismiss)
            composer.updateRememberedValue(action)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = action as () -> Unit
        sourceInformationMarkerEnd(composer)
        // Passing 0 gives the row no change information, so it checks its own arguments.
        activity.CharacterPickRowV2(character, added, onClick, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
