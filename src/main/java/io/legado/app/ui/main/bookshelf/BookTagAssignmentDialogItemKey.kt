/*
 * Maps a list index to the key of its item.
 */
package io.legado.app.ui.main.bookshelf

class BookTagAssignmentDialogItemKey(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
  override fun invoke(index: Int) = key(items[index])
}
