/*
 * Bridges a WebView visual-state callback to completePageAnimationVisualStateFinish, handing over
 * the shared completion flag, layer, fallback holder and callback only when the callback reports
 * the request id this instance was created with.
 */
package io.legado.app.ui.book.read.epub

import android.webkit.WebView

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

/**
 * Finishes the page-animation visual-state wait once the callback for its request id arrives.
 */
class CompletePageAnimationVisualStateCallback internal constructor(
    private val requestId: Long,
    private val completed: AtomicBoolean,
    private val layer: EpubDirectWebLayer,
    private val fallback: Ref.ObjectRef<Runnable?>,
    private val callback: () -> Unit
) : WebView.VisualStateCallback() {
    override fun onComplete(completedRequestId: Long) {
        // A callback carrying any other request id returns here without touching the shared flag
        // or fallback.
        if (completedRequestId != requestId) return
        completePageAnimationVisualStateFinish(completed, layer, fallback, callback)
    }
}
