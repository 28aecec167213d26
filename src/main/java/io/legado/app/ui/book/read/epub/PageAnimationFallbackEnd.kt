/*
 * Holds six values and, when invoked with no arguments, passes them in the same order to
 * EpubDirectWebLayer.endPageAnimationByFallback and returns its result.
 */
package io.legado.app.ui.book.read.epub

class PageAnimationFallbackEnd(
    @JvmField val `f$0`: Long,
    @JvmField val `f$1`: EpubDirectWebLayer,
    @JvmField val `f$2`: Long,
    @JvmField val `f$3`: EpubDirectPageAnimationOverlay,
    @JvmField val `f$4`: Long,
    @JvmField val `f$5`: EpubDirectWebLayer.ReaderWebView
) : () -> Any? {

    override fun invoke(): Any? {
        return EpubDirectWebLayer.endPageAnimationByFallback(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`)
    }
}
