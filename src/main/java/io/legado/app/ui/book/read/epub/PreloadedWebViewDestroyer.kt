package io.legado.app.ui.book.read.epub

/**
 * Bound reference to [EpubDirectWebLayer.destroyWebView], used by the preloaded WebView cache.
 */
internal class PreloadedWebViewDestroyer(
    private val receiver: EpubDirectWebLayer
) : (EpubDirectWebLayer.ReaderWebView) -> Unit {
    /**
     * The bound receiver gets the call of destroyWebView(ReaderWebView).
     */
    override fun invoke(
        webView: EpubDirectWebLayer.ReaderWebView
    ) {
        receiver.destroyWebView(webView)
    }
}
