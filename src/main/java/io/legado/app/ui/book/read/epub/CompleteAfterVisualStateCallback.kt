package io.legado.app.ui.book.read.epub

import android.webkit.WebView

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

/**
 * Finishes the pending visual-state wait once the callback for the view's current token arrives.
 */
class CompleteAfterVisualStateCallback internal constructor(
    private val view: EpubDirectWebLayer.ReaderWebView,
    private val completed: AtomicBoolean,
    private val layer: EpubDirectWebLayer,
    private val fallback: Ref.ObjectRef<Runnable?>,
    private val callback: () -> Unit
) : WebView.VisualStateCallback() {
    /**
     * A callback carrying an older token is ignored, so a wait is finished only by the view's
     * current token.
     */
    override fun onComplete(requestId: Long) {
        if (requestId != view.token) return
        completeAfterVisualStateFinish(completed, layer, fallback, view, callback)
    }
}
