/*
 * Opens the image gallery through openImageGallery on the receiver, an AiChatActivity.
 */
package io.legado.app.ui.main.ai


internal class OpenImageGalleryReference(private val receiver: Any?) : Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit = (receiver as AiChatActivity).openImageGallery()
}
