/*
 * Wraps the activity's call that opens the online avatar dialog as a no-argument function object.
 */
package io.legado.app.ui.book.character

private class BookCharacterEditActivityShowOnlineAvatarDialogAction(
    private val activity: BookCharacterEditActivity
) : () -> Unit {
    override fun invoke() {
        activity.showOnlineAvatarDialog()
    }
}
