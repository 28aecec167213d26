/*
 * Renders one row of a lazy character list. It takes the character at the given index and marks it
 * added when that character's id, as a string, is in addedCharacterIds. It then gives the
 * activity's row composable a remembered CharacterPickAction.
 */
package io.legado.app.ui.main.ai

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.lazy.LazyItemScope
import io.legado.app.data.entities.BookCharacter

internal class CharacterPickItem(
    private val items: List<BookCharacter>,
    private val activity: AiChatActivity,
    private val addedCharacterIds: Set<String>,
    private val onCharacterSelected: (AiChatActivity.CharacterPickGroup?, BookCharacter) -> Unit,
    private val current: AiChatActivity.CharacterPickGroup?,
    private val onDismiss: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an out-of-range index throws.
        val character = items[index]
        // Ids are compared in string form, so addedCharacterIds must hold id.toString() values; an
        // id that prints as "42" matches only the entry "42".
        val added = addedCharacterIds.contains(character.id.toString())
        // Recreate the click action only when one of its captured values changes
        val onClick = remember(onCharacterSelected, current, character, onDismiss) {
            CharacterPickAction(onCharacterSelected, current, character, onDismiss)
        }
        activity.CharacterPickRowV2(character, added, onClick)
    }
}
