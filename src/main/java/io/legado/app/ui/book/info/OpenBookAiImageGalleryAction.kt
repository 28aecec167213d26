/*
 * A no-argument callback that forwards each call to BookInfoActivity's openBookAiImageGallery.
 */
package io.legado.app.ui.book.info

class OpenBookAiImageGalleryAction(private val receiver: BookInfoActivity) : Function0<Unit> {
    override fun invoke() {
        receiver.openBookAiImageGallery()
    }
}
