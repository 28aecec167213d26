/*
 * Maps a lazy list index to the content type of the tag at that index.
 */
package io.legado.app.ui.main.bookshelf

internal class TagGroupContentTypeFunction(
    private val contentType: (BookshelfTagItemUi) -> Any?,
    private val items: List<BookshelfTagItemUi>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
