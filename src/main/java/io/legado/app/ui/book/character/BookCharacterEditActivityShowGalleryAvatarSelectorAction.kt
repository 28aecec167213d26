/*
 * Wraps the activity's call that opens the gallery avatar selector as a no-argument function
 * object.
 */
package io.legado.app.ui.book.character

private class BookCharacterEditActivityShowGalleryAvatarSelectorAction(
    private val activity: BookCharacterEditActivity
) : () -> Unit {
    override fun invoke() {
        activity.showGalleryAvatarSelector()
    }
}
