/*
 * Maps a lazy list index to the item key computed from the tag at that index.
 */
package io.legado.app.ui.main.bookshelf

internal class TagGroupKeyFunction(
    private val key: (BookshelfTagItemUi) -> Any,
    private val items: List<BookshelfTagItemUi>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
