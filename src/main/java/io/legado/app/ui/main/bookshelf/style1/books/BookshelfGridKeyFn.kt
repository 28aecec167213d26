/*
 * Maps a grid index to its item's key using the per-item key function.
 */
package io.legado.app.ui.main.bookshelf.style1.books

class BookshelfGridKeyFn<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
