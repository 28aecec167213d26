/*
 * Renders the character at one lazy-list index as a choice row, and a click writes that
 * character's id and name into two shared MutableStates. Other rows read the same id state, so
 * they recompose when it changes.
 */
package io.legado.app.ui.book.read

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import io.legado.app.data.entities.BookCharacter

internal class RoleSegmentItem(
    private val items: List<BookCharacter>,
    private val colors: PlayerColors,
    private val selectedCharacterId: MutableState<Long>,
    private val selectedCharacterName: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val character = items[index]
        // Only the id is compared, so a name change alone never moves the highlight.
        val selected = selectedCharacterId.value == character.id
        // The click lambda is reused across recompositions and rebuilt when the character or
        // either state changes.
        val onSelect = remember(selectedCharacterId, character, selectedCharacterName) {
            {
                // Id and name are set together so the two states stay matched.
                selectedCharacterId.value = character.id
                selectedCharacterName.value = character.name
            }
        }
        RoleCharacterChoiceRow(
            character = character,
            selected = selected,
            colors = colors,
            onSelect = onSelect
        )
    }
}
