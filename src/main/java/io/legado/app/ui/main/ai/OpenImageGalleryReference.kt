package io.legado.app.ui.main.ai

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Keeps a strong reference to the activity for as long as it lives.
 */
internal class OpenImageGalleryReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, AiChatActivity::class.java, "openImageGallery", "openImageGallery()V", 0), Function0<kotlin.Unit> {
    override fun invoke(): kotlin.Unit = (receiver as AiChatActivity).openImageGallery()
}
