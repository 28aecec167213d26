/*
 * Selection callback bound to one character: invoking it passes that character's id to onSelect.
 */
package io.legado.app.ui.book.character.compose

import io.legado.app.data.entities.BookCharacter

internal class CharacterSelectAction(
    private val onSelect: (Long) -> Unit,
    private val character: BookCharacter
) : Function0<Unit> {
    override fun invoke() {
        onSelect(character.id)
    }
}
