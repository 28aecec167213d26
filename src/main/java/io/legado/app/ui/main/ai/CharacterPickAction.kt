/*
 * Click action for one character row: it passes the current group and the character to the
 * selection callback, then calls onDismiss.
 */
package io.legado.app.ui.main.ai

import io.legado.app.data.entities.BookCharacter

internal class CharacterPickAction(
    private val onCharacterSelected: (AiChatActivity.CharacterPickGroup?, BookCharacter) -> Unit,
    private val current: AiChatActivity.CharacterPickGroup?,
    private val character: BookCharacter,
    private val onDismiss: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        // The selection is delivered before onDismiss runs, so the callback gets the pick first.
        onCharacterSelected(current, character)
        onDismiss()
    }
}
