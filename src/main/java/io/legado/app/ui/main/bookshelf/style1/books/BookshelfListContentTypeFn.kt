/*
 * Turns a per-item content-type function into an index-based one by reading the captured list; an
 * index outside the list throws.
 */
package io.legado.app.ui.main.bookshelf.style1.books

class BookshelfListContentTypeFn<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
