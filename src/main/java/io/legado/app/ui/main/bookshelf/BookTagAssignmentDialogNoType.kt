package io.legado.app.ui.main.bookshelf

// Default content type for the book list: items carry no type.
object BookTagAssignmentDialogNoType : (Any?) -> Nothing? {
  /**
   * Every item gets the same null type, so all book rows count as one kind.
   */
  override fun invoke(item: Any?) = null
}
