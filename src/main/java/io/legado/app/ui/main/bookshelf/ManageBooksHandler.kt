/*
 * Turns a manage-books callback into a no-argument action that passes this tag's name.
 */
package io.legado.app.ui.main.bookshelf

internal class ManageBooksHandler(
    private val onManageBooks: (String) -> Unit,
    private val tag: BookshelfTagItemUi
) : () -> Unit {
    override fun invoke() {
        onManageBooks(tag.name)
    }
}
