/*
 * Turns a per-character contentType function into an index lookup over items; bad indices throw.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.entities.BookCharacter

internal class RoleSegmentContentTypeAt(
    private val items: List<BookCharacter>,
    private val contentType: (BookCharacter) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
