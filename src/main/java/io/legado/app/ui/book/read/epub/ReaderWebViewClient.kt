/*
 * Routes one reader WebView's loading, navigation, error and renderer-crash callbacks into the
 * owning EpubDirectWebLayer, bound at construction to the session, layout config and chapter that
 * document was loaded for. The layer serves subresource requests from the bound session and
 * config, while link navigations go to the layer's listener and are never loaded in the view
 * itself. Main-document callbacks pass through isExpectedMainDocument first, so stray documents
 * cannot change state. A finished load goes to verifyCurrentDocument, and a failed one clears the
 * view's load flags and either discards the preload or fails the pending load. When the renderer
 * dies, the client salvages a snapshot, tears the view down and, following
 * EpubDirectRecoveryPolicy, schedules recovery in a replacement view or in the current one.
 */
package io.legado.app.ui.book.read.epub

import android.graphics.Bitmap
import android.graphics.Color
import android.net.http.SslError
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import io.legado.app.constant.AppLog
import io.legado.app.model.localBook.epubcore.direct.EpubDirectChapter
import io.legado.app.model.localBook.epubcore.direct.EpubDirectSession
import io.legado.app.model.localBook.epubcore.layout.EpubCoreLayoutConfig

/**
 * One instance serves one loaded document; clientChapter and clientConfig are what
 * verifyCurrentDocument checks against, and clientToken appears only in the debug log.
 */
class ReaderWebViewClient internal constructor(
    private val layer: EpubDirectWebLayer,
    private val clientToken: Long,
    private val clientSession: EpubDirectSession?,
    private val clientConfig: EpubCoreLayoutConfig,
    private val clientChapter: EpubDirectChapter,
    private val readerWebView: EpubDirectWebLayer.ReaderWebView
) : WebViewClient() {
    /**
     * Every subresource request is answered by the layer using the bound session and config; a
     * null result lets WebView fetch the resource on its own.
     */
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest
    ): WebResourceResponse? =
        layer.resourceResponse(request, clientSession, clientConfig)

    /**
     * The deprecated URL-only overload goes to the layer's String variant of resourceResponse,
     * with the same session and config.
     */
    @Suppress("DEPRECATION")
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? =
        layer.resourceResponse(url, clientSession, clientConfig)

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest
    ): Boolean {
        // Embedded interaction is flagged before the listener runs, so the layer's state already
        // reflects the tap when the link is handled.
        layer.markEmbeddedInteraction()
        layer.listener?.onLinkClicked(request.url.toString())
        // Returning true cancels WebView's own navigation, so the chapter document stays loaded
        // and the listener decides what to open.
        return true
    }

    @Deprecated("Deprecated in Android")
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?
    ): Boolean {
        // A null or blank URL is still swallowed by returning true, but it neither marks
        // interaction nor reaches the listener.
        if (!url.isNullOrBlank()) {
            layer.markEmbeddedInteraction()
            layer.listener?.onLinkClicked(url)
        }
        return true
    }

    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?
    ) {
        // Only the expected main document resets the load and runtime state;
        // callbacks for other documents are ignored.
        if (readerWebView.isExpectedMainDocument(url)) {
            // Clearing both flags means a reused view must finish loading and reinstall its
            // runtime before it counts as ready again.
            readerWebView.loadComplete = false
            readerWebView.runtimeInstalled = false
            // documentReady belongs to the layer, so only a non-preloading view that is both
            // current and of the current generation may reset it; a view with token 4 while the
            // generation is 5 leaves it untouched.
            if (!readerWebView.preloading &&
                readerWebView == layer.currentWebView &&
                readerWebView.token == layer.generation
            ) {
                layer.documentReady = false
            }
        }
    }

    override fun onPageFinished(view: WebView, url: String?) {
        // about:blank finishes are dropped, matched case-insensitively, before the
        // expected-document check.
        if (url.equals("about:blank", true)) {
            return
        }
        // A finish for any other URL is only logged, with the expected URL, the reported URL, the
        // view's URL and the token.
        if (!readerWebView.isExpectedMainDocument(url)) {
            AppLog.putDebug(
                "EPUB direct ignored unexpected document callback: " +
                        "expected=${readerWebView.expectedBaseUrl}, " +
                        "actual=$url, viewUrl=${view.url}, token=$clientToken"
            )
            return
        }
        // Only here is the finished document checked against the chapter and config this client
        // was built with.
        readerWebView.verifyCurrentDocument(clientChapter, clientConfig)
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        // Subresource failures and main-frame errors for another URL are ignored; only the
        // expected document's own failure aborts the load.
        if (!request.isForMainFrame ||
            !readerWebView.isExpectedMainDocument(request.url.toString())
        ) {
            return
        }
        // Both pending timers are cancelled first, so neither a timeout nor a probe fires for a
        // load already known to have failed.
        readerWebView.cancelDocumentLoadTimeout()
        readerWebView.cancelDocumentLoadProbe()
        readerWebView.loadComplete = false
        readerWebView.runtimeInstalled = false
        // Clearing loadedChapterKey stops the view from being treated as already holding this
        // chapter.
        readerWebView.loadedChapterKey = null
        // A failed preload is simply dropped; any other load is failed with the view's token, so
        // the layer can match the failure to its request.
        if (readerWebView.preloading) {
            layer.discardFailedPreload(readerWebView)
        } else {
            layer.failPendingLoad(
                readerWebView,
                readerWebView.token,
                "EPUB document load failed: ${error.description}"
            )
        }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        // Statuses below 400 are not treated as errors: 304 returns here, while 404 continues.
        if (errorResponse.statusCode < 400) return
        when {
            // For the expected main document this repeats the onReceivedError teardown, and the
            // message carries the status code and reason phrase.
            request.isForMainFrame &&
                    readerWebView.isExpectedMainDocument(request.url.toString()) -> {
                readerWebView.cancelDocumentLoadTimeout()
                readerWebView.cancelDocumentLoadProbe()
                readerWebView.loadComplete = false
                readerWebView.runtimeInstalled = false
                readerWebView.loadedChapterKey = null
                if (readerWebView.preloading) {
                    layer.discardFailedPreload(readerWebView)
                    return
                }
                layer.failPendingLoad(
                    readerWebView,
                    readerWebView.token,
                    "EPUB document HTTP ${errorResponse.statusCode}: " +
                            errorResponse.reasonPhrase
                )
            }
            // A subresource error from the session's resource host, matched case-insensitively, is
            // reported for that URL without failing the page; errors from other hosts are ignored.
            !request.isForMainFrame &&
                    request.url.host.equals(clientSession?.resourceHost, true) ->
                layer.reportResourceFailure(
                    request.url,
                    errorResponse.statusCode,
                    errorResponse.reasonPhrase.orEmpty()
                )
        }
    }

    override fun onReceivedSslError(
        view: WebView,
        handler: SslErrorHandler,
        error: SslError
    ) {
        // Every SSL error is cancelled; for a URL other than the expected document, nothing else
        // happens.
        if (!readerWebView.isExpectedMainDocument(error.url)) {
            handler.cancel()
            return
        }
        // The request is refused before teardown starts, and the page then fails the same way as
        // on a load error.
        handler.cancel()
        readerWebView.cancelDocumentLoadTimeout()
        readerWebView.cancelDocumentLoadProbe()
        readerWebView.loadComplete = false
        readerWebView.runtimeInstalled = false
        readerWebView.loadedChapterKey = null
        if (readerWebView.preloading) {
            layer.discardFailedPreload(readerWebView)
        } else {
            layer.failPendingLoad(
                readerWebView,
                readerWebView.token,
                "EPUB document SSL validation failed"
            )
        }
    }

    /**
     * Returning true tells WebView the crash was handled, so the app process survives; the dead
     * view must not be used again, which is why it is removed and destroyed below.
     */
    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        readerWebView.cancelDocumentLoadTimeout()
        readerWebView.cancelDocumentLoadProbe()
        // An identity comparison with the layer's current view decides whether the crashed
        // renderer was the one on screen, and most branches below depend on it.
        val wasCurrent = view === layer.currentWebView
        // A candidate, preload, or destroyed renderer gets no live fallback capture.
        val animationSnapshot = if (wasCurrent && !layer.destroyed) {
            layer.pageAnimationOverlay?.takeSourceBitmap()
        } else {
            null
        }
        // The chapter turn's bitmap is detached from the turn and its field set to null, so only
        // this method holds it afterwards.
        val turnSnapshot = if (wasCurrent && !layer.destroyed) {
            layer.pendingChapterTurn
                ?.sourceBitmap
                ?.also { layer.pendingChapterTurn?.sourceBitmap = null }
        } else {
            null
        }
        // Sources are tried in order: animation source, chapter-turn source, the stored
        // committed-page snapshot, then a fresh capture. The committed snapshot is taken out of
        // its store only when the first two are both null.
        val committedSnapshot =
            if (animationSnapshot == null && turnSnapshot == null && wasCurrent && !layer.destroyed) {
                layer.committedPageSnapshotKey(readerWebView)
                    ?.let(layer.committedPageSnapshots::take)
            } else {
                null
            }
        // A fresh capture is the last resort, and it is skipped while a recovery overlay is
        // already shown, leaving that overlay in place.
        val snapshot = animationSnapshot
            ?: turnSnapshot
            ?: committedSnapshot
            ?: if (wasCurrent && !layer.destroyed && layer.recoverySnapshotOverlay == null) {
                layer.captureView(
                    layer,
                    layer.config?.backgroundColor ?: Color.WHITE,
                    EpubDirectWebLayer.requiresRenderableContent(layer.chapter)
                )
            } else {
                null
            }
        // These run only after the snapshots were extracted above, so the animation, turn and
        // committed sources were read before being cancelled or invalidated.
        layer.cancelPendingChapterTurn()
        layer.cancelPageAnimation()
        layer.cancelPageHandoff()
        layer.invalidateCommittedPageSnapshot()
        // A candidate is a view that is neither current nor preloading and carries the current
        // generation; token 7 with generation 7 qualifies, token 6 does not.
        val candidate = !wasCurrent &&
                !readerWebView.preloading &&
                readerWebView.token == layer.generation
        val wasVisible = layer.hasVisibleDocument
        // From these four facts the policy returns retry and requireBlankCurrent; the second is
        // later passed as requirePaintProof.
        val decision = EpubDirectRecoveryPolicy.decide(
            rendererGone = wasCurrent,
            activationCandidateGone = candidate,
            hasVisibleDocument = wasVisible,
            destroyed = layer.destroyed
        )
        val retainedPreparedChapter = readerWebView.preparedChapter
        // The dead view's prepared chapter and config are kept only when a candidate crashed;
        // otherwise both are null.
        val recoveryChapter = retainedPreparedChapter.takeIf { candidate }
        val recoveryConfig = readerWebView.preparedConfig.takeIf { candidate }
        val recoveryRequest = layer.renderRecoveryRequest
        // A standby view serves as replacement source only if the current view crashed and the
        // standby is non-preloading, of the current generation, and has a prepared chapter.
        val replacementSource = layer.standbyWebView
            ?.takeIf {
                wasCurrent &&
                        !it.preloading &&
                        it.token == layer.generation &&
                        it.preparedChapter != null
            }
        // Chapter and config fall back in the same order: the standby source, then the pending
        // recovery request, then the layer's own values.
        val replacementChapter = replacementSource?.preparedChapter
            ?: recoveryRequest?.chapter
            ?: layer.chapter
        val replacementConfig = replacementSource?.preparedConfig
            ?: recoveryRequest?.config
            ?: layer.config
        // A standby source takes the layer's pending position. Without one, the recovery request
        // supplies it; failing that, pageIndex, openAtEnd false, the current position's progress
        // and no fragment are used.
        val replacementPageIndex = if (replacementSource != null) {
            layer.pendingPageIndex
        } else {
            recoveryRequest?.initialPageIndex ?: layer.pageIndex
        }
        val replacementOpenAtEnd = when {
            replacementSource != null -> layer.pendingLastPage
            recoveryRequest != null -> recoveryRequest.openAtEnd
            else -> false
        }
        val replacementProgress = when {
            replacementSource != null -> layer.pendingProgress
            recoveryRequest != null -> recoveryRequest.progress
            else -> layer.position?.progress
        }
        val replacementFragment = when {
            replacementSource != null -> layer.pendingFragmentId
            recoveryRequest != null -> recoveryRequest.fragmentId
            else -> null
        }
        // The dead view is unlinked from every holder: pending activation, the standby slot, the
        // preload cache and the loading preloads.
        layer.cancelPendingActivation(readerWebView)
        if (view === layer.standbyWebView) layer.standbyWebView = null
        layer.preloadedWebViews.removeValue(readerWebView)
        layer.removeLoadingPreload(readerWebView)
        // A crashed current view marks the document unready, while a crashed candidate advances
        // the generation and keeps the committed view showing.
        if (!layer.destroyed && wasCurrent) {
            layer.documentReady = false
        } else if (!layer.destroyed && candidate) {
            layer.advanceGenerationKeepingCommittedView(readerWebView)
        }
        if (view != null) {
            // Removal and destroy are wrapped separately, so a failure in one neither skips the
            // other nor aborts recovery.
            runCatching { (view.parent as? FrameLayout)?.removeView(view) }
            runCatching { view.destroy() }
        }
        if (decision.retry && wasCurrent) {
            // Only a crashed current view gets a new WebView; if creation fails, the salvaged
            // bitmap is recycled before reporting, because nothing else will show it.
            val replacement = runCatching { layer.createWebView() }.getOrElse { error ->
                snapshot?.let { bitmap ->
                    if (!bitmap.isRecycled) bitmap.recycle()
                }
                layer.listener?.onError("EPUB WebView replacement could not be created", error)
                return true
            }
            // If attaching fails, the new view is destroyed as well and the bitmap recycled.
            runCatching {
                replacement.setBackgroundColor(layer.config?.backgroundColor ?: Color.TRANSPARENT)
                layer.addView(
                    replacement,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
            }.onFailure { error ->
                layer.destroyWebView(replacement)
                snapshot?.let { bitmap ->
                    if (!bitmap.isRecycled) bitmap.recycle()
                }
                layer.listener?.onError("EPUB WebView replacement could not be attached", error)
                return true
            }
            // The replacement is made current before the overlay is shown and recovery is
            // scheduled.
            layer.currentWebView = replacement
            // The salvaged bitmap covers the blank new view; without one, an existing recovery
            // overlay is raised above the newly added view.
            if (snapshot != null) {
                layer.showRecoverySnapshot(snapshot)
            } else {
                layer.recoverySnapshotOverlay?.bringToFront()
            }
            // If recovery cannot be scheduled, the overlay is cleared and the render-process exit
            // is reported.
            if (!layer.scheduleRenderRecovery(
                    webView = replacement,
                    chapter = replacementChapter,
                    config = replacementConfig,
                    pageIndex = replacementPageIndex,
                    openAtEnd = replacementOpenAtEnd,
                    progress = replacementProgress,
                    fragmentId = replacementFragment,
                    requirePaintProof = decision.requireBlankCurrent
                )
            ) {
                layer.clearRecoverySnapshot()
                layer.listener?.onError("EPUB WebView render process exited")
            }
        } else if (decision.retry && candidate && layer.renderRecoveryRunnable == null) {
            // A crashed candidate is recovered in the current view using its kept chapter and
            // config and the layer's pending position, but only when no recovery runnable is
            // already queued.
            if (!layer.scheduleRenderRecovery(
                    webView = layer.currentWebView,
                    chapter = recoveryChapter,
                    config = recoveryConfig,
                    pageIndex = layer.pendingPageIndex,
                    openAtEnd = layer.pendingLastPage,
                    progress = layer.pendingProgress,
                    fragmentId = layer.pendingFragmentId,
                    requirePaintProof = decision.requireBlankCurrent
                )
            ) {
                layer.listener?.onError("EPUB candidate WebView render process exited")
            }
        } else {
            // Without a retry the salvaged bitmap has no user, so it is recycled here unless it
            // already is.
            snapshot?.let { bitmap ->
                if (!bitmap.isRecycled) bitmap.recycle()
            }
        }
        return true
    }
}
