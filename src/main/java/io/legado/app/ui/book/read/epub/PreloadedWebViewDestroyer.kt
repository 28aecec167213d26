package io.legado.app.ui.book.read.epub

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [EpubDirectWebLayer.destroyWebView], used by the preloaded WebView cache.
 */
internal class PreloadedWebViewDestroyer(
    receiver: EpubDirectWebLayer
) : FunctionReferenceImpl(
    1,
    receiver,
    EpubDirectWebLayer::class.java,
    "destroyWebView",
    "destroyWebView(Lio/legado/app/ui/book/read/epub/" +
            "EpubDirectWebLayer\$ReaderWebView;)V",
    0
), (EpubDirectWebLayer.ReaderWebView) -> Unit {
    /**
     * Arity 1 and the signature string name destroyWebView(ReaderWebView); the bound receiver is
     * cast back and the call forwarded.
     */
    override fun invoke(
        webView: EpubDirectWebLayer.ReaderWebView
    ) {
        (receiver as EpubDirectWebLayer).destroyWebView(webView)
    }
}
