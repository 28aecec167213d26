/*
 * Wraps the activity's call that opens the regenerate avatar dialog as a no-argument function
 * object.
 */
package io.legado.app.ui.book.character

private class BookCharacterEditActivityShowRegenerateAvatarDialogAction(
    private val activity: BookCharacterEditActivity
) : () -> Unit {
    override fun invoke() {
        activity.showRegenerateAvatarDialog()
    }
}
