/*
 * Maps an index to the Long key of the character at that position.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.entities.BookCharacter

internal class RoleSegmentKeyAt(
    private val items: List<BookCharacter>,
    private val key: (BookCharacter) -> Long
) : (Int) -> Long {
    override fun invoke(index: Int): Long = key(items[index])
}
