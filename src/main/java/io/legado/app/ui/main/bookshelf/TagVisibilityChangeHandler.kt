/*
 * Binds the shared visibility callback to one tag and passes the tag's name along with the new
 * visibility.
 */
package io.legado.app.ui.main.bookshelf

internal class TagVisibilityChangeHandler(
    private val onTagVisibilityChange: (String, Boolean) -> Unit,
    private val tag: BookshelfTagItemUi
) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        onTagVisibilityChange(tag.name, visible)
    }
}
