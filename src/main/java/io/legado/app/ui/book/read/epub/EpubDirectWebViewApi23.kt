/*
 * Static wrappers that forward two WebView calls to a ReaderWebView; Android offers both only from
 * API level 23.
 */
package io.legado.app.ui.book.read.epub

import android.view.View
import android.webkit.WebView

object EpubDirectWebViewApi23 {
    @JvmStatic
    fun postVisualStateCallback(webView: EpubDirectWebLayer.ReaderWebView, requestId: Long, callback: WebView.VisualStateCallback) {
        // The same requestId is passed back to the callback's onComplete.
        webView.postVisualStateCallback(requestId, callback)
    }

    @JvmStatic
    fun setOnScrollChangeListener(webView: EpubDirectWebLayer.ReaderWebView, listener: View.OnScrollChangeListener) {
        webView.setOnScrollChangeListener(listener)
    }
}
