/*
 * Waits for onPageFinished on the WebView, then after a 120 ms delay passes the shared flag, both
 * runnable references and the continuation to ShareNoteImageRenderer.resumeOnce. The finish and
 * timeout references are shared with WaitPageLoadedCancelHandler, which removes the posted
 * runnables.
 */
package io.legado.app.ui.book.read

import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

internal class WaitPageLoadedWebViewClient(
    private val finishRunnable: Ref.ObjectRef<Runnable?>,
    private val webView: WebView,
    private val resumed: AtomicBoolean,
    private val timeoutRunnable: Ref.ObjectRef<Runnable>,
    private val continuation: CancellableContinuation<Unit>
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        // Each call stores a new runnable in the shared reference, and the cancel handler removes
        // whichever one it holds.
        finishRunnable.element = Runnable {
            ShareNoteImageRenderer.resumeOnce(
                resumed,
                webView,
                timeoutRunnable,
                finishRunnable,
                continuation
            )
        }
        // Give the page a short moment to settle before resuming
        webView.postDelayed(finishRunnable.element!!, 120L)
    }
}
