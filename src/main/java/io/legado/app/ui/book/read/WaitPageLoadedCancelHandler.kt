/*
 * Given an optional cause, removes the timeout and finish runnables from the WebView so neither
 * runs later. It reads the same references that WaitPageLoadedWebViewClient fills.
 */
package io.legado.app.ui.book.read

import android.webkit.WebView
import kotlin.jvm.internal.Ref

internal class WaitPageLoadedCancelHandler(
    private val webView: WebView,
    private val timeoutRunnable: Ref.ObjectRef<Runnable>,
    private val finishRunnable: Ref.ObjectRef<Runnable?>
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        // The timeout runnable must be set before this runs, or it throws and removes nothing.
        val timeout = timeoutRunnable.element
            ?: throw UninitializedPropertyAccessException("lateinit property timeoutRunnable has not been initialized")
        webView.removeCallbacks(timeout)
        finishRunnable.element?.let(webView::removeCallbacks)
    }
}
