/*
 * Turns a delete callback into a no-argument action that passes this tag's name.
 */
package io.legado.app.ui.main.bookshelf

internal class DeleteTagHandler(
    private val onDeleteTag: (String) -> Unit,
    private val tag: BookshelfTagItemUi
) : () -> Unit {
    override fun invoke() {
        onDeleteTag(tag.name)
    }
}
