/*
 * Maps a book list index to the content type of its item.
 */
package io.legado.app.ui.main.bookshelf

class BookTagAssignmentDialogItemContentType(private val contentType: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
  override fun invoke(index: Int) = contentType(items[index])
}
