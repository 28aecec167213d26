/*
 * Static helpers for EpubDirectWebLayer.Listener: one fills in a defaulted cause before calling
 * the listener's onError, and the rest are empty bodies that take the listener as `_this` plus the
 * event arguments and do nothing.
 */
package io.legado.app.ui.book.read.epub

import io.legado.app.model.localBook.epubcore.direct.EpubDirectPosition

object EpubDirectWebLayerListenerDefaults {
    /** Applies the default value of [cause] when bit 2 of [mask] is set. */
    @JvmStatic
    fun `onError$default`(listener: EpubDirectWebLayer.Listener, message: String, cause: Throwable?, mask: Int, marker: Any?) {
        // A non-null marker makes the call throw before the listener is reached, so only a null
        // marker goes on to onError.
        if (marker != null) {
            throw UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onError")
        }
        // With mask 2 or 3, cause becomes null; with mask 0 or 1, the given cause passes through
        // unchanged.
        listener.onError(message, if (mask and 2 != 0) null else cause)
    }

    /**
     * Each method from here to the end ignores its arguments and returns Unit, so calling one has
     * no effect.
     */
    @JvmStatic
    fun onReady(_this: EpubDirectWebLayer.Listener, position: EpubDirectPosition) {
    }

    @JvmStatic
    fun onPositionChanged(_this: EpubDirectWebLayer.Listener, position: EpubDirectPosition) {
    }

    @JvmStatic
    fun onPageBoundary(_this: EpubDirectWebLayer.Listener, direction: Int) {
    }

    @JvmStatic
    fun onTap(_this: EpubDirectWebLayer.Listener, x: Float, y: Float) {
    }

    @JvmStatic
    fun onSelectionChanged(_this: EpubDirectWebLayer.Listener, text: String, rects: List<*>) {
    }

    @JvmStatic
    fun onSelectionCleared(_this: EpubDirectWebLayer.Listener) {
    }

    @JvmStatic
    fun onLinkClicked(_this: EpubDirectWebLayer.Listener, url: String) {
    }

    @JvmStatic
    fun onImageClicked(_this: EpubDirectWebLayer.Listener, url: String) {
    }

    @JvmStatic
    fun onFootnoteClicked(_this: EpubDirectWebLayer.Listener, url: String) {
    }

    @JvmStatic
    fun onError(_this: EpubDirectWebLayer.Listener, message: String, cause: Throwable?) {
    }
}
