package io.legado.app.ui.main.bookshelf

// Default content type for the group list: items carry no type.
object GroupSelectorNoType : (Any?) -> Nothing? {
  /**
   * Every item gets the same null type, so all group rows count as one kind.
   */
  override fun invoke(item: Any?) = null
}
