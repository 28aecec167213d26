/*
 * Wraps the edit activity's finish call as a no-argument function object.
 */
package io.legado.app.ui.book.character

private class BookCharacterEditActivityFinishAction(
    private val activity: BookCharacterEditActivity
) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
