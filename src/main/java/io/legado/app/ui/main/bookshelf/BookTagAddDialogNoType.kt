package io.legado.app.ui.main.bookshelf

// Default content type for the tag list: items carry no type.
object BookTagAddDialogNoType : (Any?) -> Nothing? {
  /**
   * Every item gets the same null type, so all tag rows count as one kind.
   */
  override fun invoke(item: Any?) = null
}
