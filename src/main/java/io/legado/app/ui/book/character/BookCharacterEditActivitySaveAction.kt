/*
 * Wraps the activity's save call as a no-argument function object.
 */
package io.legado.app.ui.book.character

private class BookCharacterEditActivitySaveAction(
    private val activity: BookCharacterEditActivity
) : () -> Unit {
    override fun invoke() {
        activity.save()
    }
}
