/*
 * Shows EPUB-core chapters in a stack of WebViews inside one frame: showChapter bumps the
 * generation and starts a candidate view, and onDocumentLoaded swaps it in as the shown view,
 * places the document, and moves the old view into a small cache of loaded-ahead views. Every view
 * carries the generation it was stamped with as its token, and timeouts, load finishes and metric
 * checks compare it with the layer's generation, so work for a superseded request does nothing.
 * Page turns and chapter turns hold a bitmap of the old page in an overlay until the new page is
 * drawn. After a renderer crash, scheduleRenderRecovery reloads a view under a snapshot overlay.
 * Most entry points return early once destroy has run.
 */
package io.legado.app.ui.book.read.epub

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import io.legado.app.constant.AppLog
import io.legado.app.model.localBook.epubcore.direct.EpubDirectChapter
import io.legado.app.model.localBook.epubcore.direct.EpubDirectPosition
import io.legado.app.model.localBook.epubcore.direct.EpubDirectSession
import io.legado.app.model.localBook.epubcore.layout.EpubCoreLayoutConfig
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * Shows the chapters of the EPUB core, one WebView each: a chapter loads in a candidate view
 * that replaces the shown one once its document is there; neighbour chapters load ahead in
 * preloaded views; a view whose renderer died is replaced and rendered again.
 */
class EpubDirectWebLayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Each callback has a default body that delegates to EpubDirectWebLayerListenerDefaults, so an
     * implementation overrides only the events it needs.
     */
    interface Listener {
        fun onReady(position: EpubDirectPosition) = EpubDirectWebLayerListenerDefaults.onReady(this, position)
        fun onPositionChanged(position: EpubDirectPosition) =
            EpubDirectWebLayerListenerDefaults.onPositionChanged(this, position)
        /**
         * The direction is the turn that could not be made: turnPage passes its own direction, and
         * the boundary check passes toPage - fromPage, which is the same value.
         */
        fun onPageBoundary(direction: Int) = EpubDirectWebLayerListenerDefaults.onPageBoundary(this, direction)
        /**
         * Called from a view's gesture detector on a single tap, with coordinates in that view.
         */
        fun onTap(x: Float, y: Float) = EpubDirectWebLayerListenerDefaults.onTap(this, x, y)
        fun onSelectionChanged(text: String, rects: List<RectF>) =
            EpubDirectWebLayerListenerDefaults.onSelectionChanged(this, text, rects)
        fun onSelectionCleared() = EpubDirectWebLayerListenerDefaults.onSelectionCleared(this)
        fun onLinkClicked(url: String) = EpubDirectWebLayerListenerDefaults.onLinkClicked(this, url)
        fun onImageClicked(url: String) = EpubDirectWebLayerListenerDefaults.onImageClicked(this, url)
        fun onFootnoteClicked(url: String) = EpubDirectWebLayerListenerDefaults.onFootnoteClicked(this, url)
        /**
         * failPendingLoad passes only the message, so the cause stays null on that path.
         */
        fun onError(message: String, cause: Throwable? = null) =
            EpubDirectWebLayerListenerDefaults.onError(this, message, cause)
    }

    /** A chapter turn waiting for its view; holds the picture of the page it leaves. */
    class PendingChapterTurn(val chapterIndex: Int) {
        /**
         * Null when capturing failed, for example on a zero-sized layer; onDocumentLoaded moves it
         * into a page overlay, and cancelPendingChapterTurn recycles it.
         */
        var sourceBitmap: Bitmap? = null
    }

    /**
     * Stored by scheduleRenderRecovery and cleared by onDocumentLoaded once a view has taken over.
     */
    class RenderRecoveryRequest(
        val chapter: EpubDirectChapter,
        val config: EpubCoreLayoutConfig,
        val initialPageIndex: Int,
        val openAtEnd: Boolean,
        val progress: Float?,
        val fragmentId: String?,
    )

    /** Pictures of committed pages by chapter and page, taken back once. */
    class PageSnapshots {
        /**
         * Insertion order makes keys.first() the entry put earliest; putting an existing key
         * replaces its value but keeps its place in that order.
         */
        private val map = LinkedHashMap<String, Bitmap>()
        fun put(key: String, bitmap: Bitmap) {
            // The replaced bitmap is recycled unless it is the same object, so putting a bitmap
            // twice does not recycle the live one.
            map.put(key, bitmap)?.takeIf { it !== bitmap }?.recycle()
            // At most two pictures stay: after putting keys a, b and c, a is removed and recycled.
            while (map.size > 2) map.remove(map.keys.first())?.recycle()
        }
        /**
         * Removes without recycling: the caller owns the bitmap, and a second take of the same key
         * returns null.
         */
        fun take(key: String): Bitmap? = map.remove(key)
        fun clear() {
            // Only bitmaps still held are recycled; ones handed out by take are no longer in the
            // map.
            map.values.forEach { it.recycle() }
            map.clear()
        }
    }

    /** Views with neighbour chapters loaded ahead, by chapter key; the oldest goes first. */
    class PreloadedWebViews(private val destroy: (ReaderWebView) -> Unit) {
        /**
         * Holds at most two views; each view pushed out or replaced is passed to the destroy
         * callback.
         */
        private val map = LinkedHashMap<String, ReaderWebView>()
        fun put(key: String, view: ReaderWebView) {
            // A replaced view goes to destroy unless it is the same object that is being put.
            map.put(key, view)?.takeIf { it !== view }?.let(destroy)
            while (map.size > 2) map.remove(map.keys.first())?.let(destroy)
        }
        fun take(key: String): ReaderWebView? = map.remove(key)
        /**
         * Drops the entry without destroying the view; discardFailedPreload destroys it right
         * after.
         */
        fun removeValue(view: ReaderWebView) {
            map.entries.removeAll { it.value === view }
        }
        fun clear() {
            // Iterates over a copy, so the destroy callback may change the map without breaking
            // the loop.
            map.values.toList().forEach(destroy)
            map.clear()
        }
    }

    /** One chapter's WebView; [token] is the layer generation it belongs to. */
    @SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
    class ReaderWebView(context: Context, private val layer: EpubDirectWebLayer, var token: Long) :
        WebView(context) {
        /**
         * Set true only by verifyCurrentDocument and reset by load, so it is false while a
         * document is still loading.
         */
        var loadComplete = false
        var runtimeInstalled = false
        /**
         * While true, onDocumentLoaded caches the view instead of showing it, and failPendingLoad
         * ignores its failures.
         */
        var preloading = false
        var expectedBaseUrl: String? = null
        /**
         * Stays null until a load is verified, so an unfinished view has no chapter key and no
         * snapshot key.
         */
        var loadedChapterKey: String? = null
        /**
         * What load was last called with; verifyCurrentDocument rejects a finish that does not
         * match both of these.
         */
        var preparedChapter: EpubDirectChapter? = null
        var preparedConfig: EpubCoreLayoutConfig? = null
        /**
         * Reads the view's token when it fires, not when it is posted, so a view restamped for a
         * new generation still fails its pending load.
         */
        private val loadTimeout = Runnable {
            layer.failPendingLoad(this, token, "EPUB document load timed out")
        }
        /**
         * onSingleTapUp returns false and onTouchEvent still passes every event to the WebView, so
         * taps reach the listener while scrolling and link handling go on.
         */
        private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                layer.listener?.onTap(e.x, e.y)
                return false
            }
        })

        /**
         * JavaScript is needed for the placement scripts that placeDocument runs; file access
         * stays off.
         */
        init {
            settings.javaScriptEnabled = true
            settings.allowFileAccess = false
            if (Build.VERSION.SDK_INT >= 23) {
                // The listener exists only on API 23 and later, and it reports scrolls only for
                // the shown view, so loading or cached views never change the position.
                EpubDirectWebViewApi23.setOnScrollChangeListener(this, View.OnScrollChangeListener { _, _, y, _, _ ->
                    if (this === layer.currentWebView) layer.onScrolled(this, y)
                })
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            tapDetector.onTouchEvent(event)
            return super.onTouchEvent(event)
        }

        /**
         * The fragment is cut off before comparing: for a base of book/ch1.xhtml, the URL
         * book/ch1.xhtml#note matches; a null URL or a null base never matches.
         */
        fun isExpectedMainDocument(url: String?): Boolean =
            url != null && expectedBaseUrl != null && url.substringBefore('#') == expectedBaseUrl

        /**
         * A new client is built for each load with the token the view has at that moment, and the
         * view's state is reset before loadDataWithBaseURL, so the finish of this load sees clean
         * fields.
         */
        fun load(session: EpubDirectSession?, chapter: EpubDirectChapter, config: EpubCoreLayoutConfig) {
            webViewClient = ReaderWebViewClient(layer, token, session, config, chapter, this)
            preparedChapter = chapter
            preparedConfig = config
            expectedBaseUrl = chapter.baseUrl
            loadComplete = false
            loadedChapterKey = null
            setBackgroundColor(config.backgroundColor)
            removeCallbacks(loadTimeout)
            // The 15-second timeout is restarted on every load; removing it first keeps only one
            // pending.
            postDelayed(loadTimeout, 15000L)
            loadDataWithBaseURL(chapter.baseUrl, chapter.html, "text/html", "utf-8", null)
        }

        /** The main document of [chapter] finished loading: this view holds it now. */
        fun verifyCurrentDocument(chapter: EpubDirectChapter, config: EpubCoreLayoutConfig) {
            // A finish for an older chapter or another config is ignored, for example after load
            // was called again for a different chapter.
            if (preparedChapter?.key != chapter.key || preparedConfig != config) return
            cancelDocumentLoadTimeout()
            // Also stops a pending render recovery, but only when this view is the shown one.
            cancelDocumentLoadProbe()
            loadComplete = true
            loadedChapterKey = chapter.key
            runtimeInstalled = true
            // The layer decides whether the view is shown, cached as a preload, or dropped as
            // stale.
            layer.onDocumentLoaded(this)
        }

        fun cancelDocumentLoadTimeout() {
            removeCallbacks(loadTimeout)
        }

        fun cancelDocumentLoadProbe() {
            // Removes the layer's recovery runnable through this view, and only when this view is
            // the layer's current one.
            layer.renderRecoveryRunnable?.takeIf { layer.currentWebView === this }?.let(::removeCallbacks)
        }
    }

    companion object {
        /**
         * Whole pages by integer division: scrollY 2500 in a 1000-pixel viewport gives page 2; a
         * zero viewport gives page 0.
         */
        class WebMetrics(val scrollY: Int, val contentHeight: Int, val viewportHeight: Int) {
            val page: Int get() = if (viewportHeight > 0) scrollY / viewportHeight else 0
        }

        /** The page animation [animationId] is still the one running on [view]. */
        private fun animationCurrent(
            layer: EpubDirectWebLayer, generation: Long, overlay: EpubDirectPageAnimationOverlay,
            token: Long, view: ReaderWebView
        ) = !layer.destroyed && layer.generation == generation && layer.pageAnimationOverlay === overlay &&
                view.token == token && layer.currentWebView === view

        /**
         * Removes the pending fallback and empties the box, so a later check or timer cannot
         * remove it again.
         */
        private fun dropFallback(layer: EpubDirectWebLayer, box: Ref.ObjectRef<*>) {
            (box.element as? Runnable)?.let(layer::removeCallbacks)
            box.element = null
        }

        /** The fallback of a page animation: it ends, whatever the page's metrics said. */
        @JvmStatic
        fun endPageAnimationByFallback(
            animationId: Long, layer: EpubDirectWebLayer, generation: Long,
            overlay: EpubDirectPageAnimationOverlay, token: Long, view: ReaderWebView
        ): Any? {
            // Each turnPage raises pageAnimationSeq, so the fallback of an older turn does
            // nothing; the current one removes the overlay without sliding it.
            if (animationId == layer.pageAnimationSeq && animationCurrent(layer, generation, overlay, token, view)) {
                layer.endPageAnimation(0)
            }
            return Unit
        }

        /** A page on: the overlay slides out once the view shows page [toPage] or later. */
        @JvmStatic
        fun onPageForwardMetrics(
            fallback: Ref.ObjectRef<*>, layer: EpubDirectWebLayer, generation: Long,
            overlay: EpubDirectPageAnimationOverlay, token: Long, view: ReaderWebView,
            fromPage: Int, toPage: Int, metrics: WebMetrics
        ): Any? {
            // The overlay's identity stands for the turn. From page 3 to 4, metrics still on page
            // 3 leave the fallback to end it, while page 4 or later slides it out by one.
            if (!animationCurrent(layer, generation, overlay, token, view) || metrics.page < toPage) return Unit
            dropFallback(layer, fallback)
            // toPage - fromPage equals the direction, so a forward turn slides the overlay to the
            // left.
            layer.endPageAnimation(toPage - fromPage)
            return Unit
        }

        /** A page back: the overlay slides out once the view shows page [toPage] or earlier. */
        @JvmStatic
        fun onPageBackMetrics(
            fallback: Ref.ObjectRef<*>, layer: EpubDirectWebLayer, generation: Long,
            overlay: EpubDirectPageAnimationOverlay, token: Long, view: ReaderWebView,
            fromPage: Int, toPage: Int, metrics: WebMetrics
        ): Any? {
            // From page 3 to 2, page 3 still showing waits for the fallback; page 2 or earlier
            // slides the overlay out to the right.
            if (!animationCurrent(layer, generation, overlay, token, view) || metrics.page > toPage) return Unit
            dropFallback(layer, fallback)
            layer.endPageAnimation(toPage - fromPage)
            return Unit
        }

        /**
         * A turn the view could not make: when the page stayed at [fromPage], the chapter's edge
         * is reached and the listener turns the chapter.
         */
        @JvmStatic
        fun onPageBoundaryMetrics(
            animationId: Long, layer: EpubDirectWebLayer, generation: Long,
            overlay: EpubDirectPageAnimationOverlay, token: Long, view: ReaderWebView,
            fromPage: Int, fallback: Ref.ObjectRef<*>, toPage: Int, metrics: WebMetrics
        ): Any? {
            // Only the latest turn, still running on the same overlay and view, is handled.
            if (animationId != layer.pageAnimationSeq || !animationCurrent(layer, generation, overlay, token, view)) {
                return Unit
            }
            dropFallback(layer, fallback)
            // The overlay is removed without sliding; the listener is told only if the page did
            // not move after all.
            layer.cancelPageAnimation()
            if (metrics.page == fromPage) layer.listener?.onPageBoundary(toPage - fromPage)
            return Unit
        }

        /** A re-rendered page shows a document: the picture held over it goes. */
        @JvmStatic
        fun onRecoveredPageMetrics(
            layer: EpubDirectWebLayer, view: ReaderWebView, generation: Long, token: Long,
            pageIndex: Int, viewportHeight: Int, overlay: EpubDirectRecoverySnapshotOverlay, metrics: WebMetrics
        ): Any? {
            // A generation or token change means the recovery this check was made for is over.
            if (layer.destroyed || layer.generation != generation || view.token != token) return Unit
            if (layer.recoverySnapshotOverlay !== overlay || metrics.contentHeight <= 0) return Unit
            // The snapshot goes only when content has height and both viewport and page still
            // match the values from the commit; otherwise it stays until the awaitVisualState
            // callback clears it.
            if (metrics.viewportHeight == viewportHeight && metrics.page == pageIndex) layer.clearRecoverySnapshot()
            return Unit
        }

        /** A chapter with a document must show something; a blank picture of it is no snapshot. */
        fun requiresRenderableContent(chapter: EpubDirectChapter?): Boolean =
            chapter != null && chapter.html.isNotBlank()
    }

    var listener: Listener? = null
    /**
     * The shown view; standbyWebView is the candidate still loading for the current generation,
     * and there is at most one of it.
     */
    var currentWebView: ReaderWebView? = null
    var standbyWebView: ReaderWebView? = null
    /**
     * Raised by showChapter and by advanceGenerationKeepingCommittedView; views are stamped with
     * it as their token.
     */
    var generation = 0L
        private set
    /**
     * Set true on each commit; hasVisibleDocument also needs the current view's load to be
     * complete.
     */
    var documentReady = false
    var destroyed = false
        private set
    var session: EpubDirectSession? = null
        private set
    var config: EpubCoreLayoutConfig? = null
        private set
    var chapter: EpubDirectChapter? = null
        private set
    /**
     * Taken from pendingPageIndex at commit and updated from scrolls.
     */
    var pageIndex = 0
        private set
    var position: EpubDirectPosition? = null
        private set
    /**
     * The pending fields are where the next committed document is placed; placeDocument and the
     * committed position read them.
     */
    var pendingPageIndex = 0
    var pendingLastPage = false
    var pendingProgress: Float? = null
    var pendingFragmentId: String? = null
    /**
     * At most one page overlay exists; cancelPageAnimation removes it and recycles its bitmap.
     */
    var pageAnimationOverlay: EpubDirectPageAnimationOverlay? = null
    var pendingChapterTurn: PendingChapterTurn? = null
    var recoverySnapshotOverlay: EpubDirectRecoverySnapshotOverlay? = null
    var renderRecoveryRequest: RenderRecoveryRequest? = null
    var renderRecoveryRunnable: Runnable? = null
    /**
     * Keyed by committedPageSnapshotKey, for example "ch3#4".
     */
    val committedPageSnapshots = PageSnapshots()
    val preloadedWebViews = PreloadedWebViews(PreloadedWebViewDestroyer(this))
    /**
     * Views still loading ahead; on finish they move into preloadedWebViews.
     */
    private val loadingPreloads = ArrayList<ReaderWebView>()
    /**
     * The id of the latest page turn; fallbacks and boundary checks compare their own id with it.
     */
    internal var pageAnimationSeq = 0L
        private set
    private var lastInteraction = 0L

    /**
     * True only after a commit and while the current view's document has finished loading.
     */
    val hasVisibleDocument: Boolean
        get() = documentReady && currentWebView?.loadComplete == true

    /** Serves the page's requests to the book's host from [session]. */
    fun resourceResponse(
        request: WebResourceRequest,
        session: EpubDirectSession?,
        config: EpubCoreLayoutConfig
    ): WebResourceResponse? = resourceResponse(request.url.toString(), session, config)

    /**
     * Null for a missing URL or session and after destroy; a throwing session is logged and turned
     * into null.
     */
    fun resourceResponse(url: String?, session: EpubDirectSession?, config: EpubCoreLayoutConfig): WebResourceResponse? {
        if (url == null || session == null || destroyed) return null
        return runCatching { session.resourceResponse(url, config) }
            .onFailure { AppLog.putDebug("EPUB direct resource failed: $url", it) }
            .getOrNull()
    }

    fun markEmbeddedInteraction() {
        lastInteraction = System.currentTimeMillis()
    }

    /**
     * Shows [chapter]: from a view that loaded it ahead, else in a new view that replaces the
     * shown one when its document is there; at [fragmentId], the end, [progress] or [pageIndex].
     */
    fun showChapter(
        session: EpubDirectSession,
        chapter: EpubDirectChapter,
        config: EpubCoreLayoutConfig,
        pageIndex: Int,
        openAtEnd: Boolean,
        progress: Float?,
        fragmentId: String?,
    ) {
        if (destroyed) return
        // Raising the generation makes the callbacks, timeouts and checks of every older view
        // stale.
        generation++
        this.session = session
        this.config = config
        this.chapter = chapter
        pendingPageIndex = pageIndex
        pendingLastPage = openAtEnd
        pendingProgress = progress
        pendingFragmentId = fragmentId
        setBackgroundColor(config.backgroundColor)
        // Only one candidate exists, so an earlier one still loading is destroyed.
        standbyWebView?.let(::destroyWebView)
        standbyWebView = null
        cancelPendingChapterTurn()
        // A picture is taken only when a document shows and the new chapter differs, so reopening
        // the shown chapter gets no turn overlay.
        if (hasVisibleDocument && currentWebView?.loadedChapterKey != chapter.key) {
            pendingChapterTurn = PendingChapterTurn(chapter.index).also {
                // Captures the whole layer, overlays included, with no blank check.
                it.sourceBitmap = captureView(this, config.backgroundColor, false)
            }
        }
        val taken = preloadedWebViews.take(chapter.key)
        // A loaded-ahead view is reused only if it finished and used the same config; otherwise it
        // is destroyed, for example after a config change.
        val preloaded = taken?.takeIf { it.loadComplete && it.preparedConfig == config }
        if (taken != null && preloaded == null) destroyWebView(taken)
        val view = preloaded ?: createWebView()
        // Restamped so that its finish and checks count for this generation.
        view.token = generation
        view.preloading = false
        standbyWebView = view
        // Index 0 puts a new view beneath the shown one until onDocumentLoaded brings it to the
        // front; a cached view already has a parent.
        if (view.parent == null) addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // A reused view commits at once without loading again.
        if (preloaded != null) onDocumentLoaded(view) else view.load(session, chapter, config)
    }

    /** Loads [chapter] ahead in a hidden view, so turning to it shows it at once. */
    fun preloadChapter(session: EpubDirectSession, chapter: EpubDirectChapter, config: EpubCoreLayoutConfig) {
        // A chapter already shown, or already loading ahead, is skipped; one held in
        // preloadedWebViews is loaded again, and put then destroys the older view.
        if (destroyed || currentWebView?.loadedChapterKey == chapter.key) return
        if (loadingPreloads.any { it.preparedChapter?.key == chapter.key }) return
        val view = createWebView()
        view.preloading = true
        // Hidden and added at the bottom, stamped with the generation of its creation.
        view.visibility = INVISIBLE
        loadingPreloads.add(view)
        addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        view.load(session, chapter, config)
    }

    internal fun onDocumentLoaded(view: ReaderWebView) {
        if (destroyed) return
        // Preloads are cached regardless of generation, so one that finishes after a later
        // showChapter is still kept.
        if (view.preloading) {
            loadingPreloads.remove(view)
            view.loadedChapterKey?.let { preloadedWebViews.put(it, view) }
            return
        }
        // A finish from an older generation is ignored.
        if (view.token != generation) return
        val recovering = view === currentWebView
        // Accepted only for the candidate, or for the current view when it was loaded again during
        // recovery.
        if (view !== standbyWebView && !recovering) return
        standbyWebView = null
        val old = currentWebView.takeIf { it !== view }
        currentWebView = view
        view.visibility = VISIBLE
        bringChildToFront(view)
        // The turn picture becomes the page overlay, added above the new view; any running overlay
        // is removed first. It is taken away in the awaitVisualState callback, after the new page
        // has drawn.
        pendingChapterTurn?.sourceBitmap?.let { bitmap ->
            pendingChapterTurn?.sourceBitmap = null
            cancelPageAnimation()
            pageAnimationOverlay = EpubDirectPageAnimationOverlay(context, bitmap).also {
                addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
        }
        pendingChapterTurn = null
        // The recovery snapshot is kept above everything, the turn overlay included.
        recoverySnapshotOverlay?.bringToFront()
        old?.let { oldView ->
            val key = oldView.loadedChapterKey
            // A finished old view stays hidden as a preload of its chapter, so turning back shows
            // it at once; an unfinished one is destroyed.
            if (key != null && oldView.loadComplete) {
                oldView.preloading = true
                oldView.visibility = INVISIBLE
                preloadedWebViews.put(key, oldView)
            } else destroyWebView(oldView)
        }
        // Placement is scheduled before documentReady is set, and before the recovery metrics
        // check is posted.
        placeDocument(view)
        documentReady = true
        // a view rendered again after a crash: its held picture goes once it shows the page
        recoverySnapshotOverlay?.takeIf { recovering }?.let { overlay ->
            val check = RecoverySnapshotMetricsCheck(
                this, view, generation, view.token, pendingPageIndex, view.height, overlay
            )
            post { check(webMetrics(view)) }
        }
        renderRecoveryRequest = null
        // A view with no prepared chapter commits without a position or onReady.
        val chapter = view.preparedChapter ?: return
        val pos = EpubDirectPosition(chapter.index, pendingPageIndex, pendingProgress, pendingFragmentId)
        pageIndex = pendingPageIndex
        position = pos
        // The snapshot is taken with the blank check on, so a page that has not painted is not
        // stored.
        awaitVisualState(view) {
            cancelPageAnimation()
            clearRecoverySnapshot()
            // the picture of the page stands in for it should the renderer die
            committedPageSnapshotKey(view)?.let { key ->
                captureView(view, config?.backgroundColor ?: Color.WHITE, true)
                    ?.let { committedPageSnapshots.put(key, it) }
            }
        }
        // onReady comes right away, before the visual-state callback has run.
        listener?.onReady(pos)
    }

    /** Puts the shown document at the asked place. */
    private fun placeDocument(view: ReaderWebView) {
        // A fragment wins over the end, then progress, then the page index. Page 2 with an
        // 800-pixel innerHeight scrolls to 1600; progress 0.5 with scrollHeight 5000 and
        // innerHeight 1000 scrolls to 2000.
        val script = when {
            pendingFragmentId != null ->
                "var e=document.getElementById(${quote(pendingFragmentId!!)});if(e)e.scrollIntoView();"
            pendingLastPage -> "window.scrollTo(0,document.body.scrollHeight);"
            pendingProgress != null ->
                "window.scrollTo(0,${pendingProgress}*(document.body.scrollHeight-window.innerHeight));"
            else -> "window.scrollTo(0,${pendingPageIndex}*window.innerHeight);"
        }
        view.evaluateJavascript(script, null)
    }

    /**
     * Backslashes are escaped before quotes, so the backslashes added for quotes are not doubled:
     * a'b becomes 'a\'b'.
     */
    private fun quote(text: String) = "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'"

    internal fun onScrolled(view: ReaderWebView, scrollY: Int) {
        val chapter = view.preparedChapter ?: return
        // Content height is multiplied by the scale so it is in the same pixels as scrollY.
        val metrics = WebMetrics(scrollY, (view.contentHeight * view.scale).toInt(), view.height)
        if (metrics.viewportHeight <= 0) return
        pageIndex = metrics.scrollY / metrics.viewportHeight
        val range = metrics.contentHeight - metrics.viewportHeight
        // contentHeight 5000, viewport 1000 and scrollY 2000 give page 2 and progress 0.5; content
        // no taller than the viewport gives progress 1.
        val pos = EpubDirectPosition(chapter.index, pageIndex, if (range > 0) metrics.scrollY.toFloat() / range else 1f)
        position = pos
        listener?.onPositionChanged(pos)
    }

    /**
     * The same measurement onScrolled uses, read from the view's current scroll.
     */
    private fun webMetrics(view: ReaderWebView) =
        WebMetrics(view.scrollY, (view.contentHeight * view.scale).toInt(), view.height)

    /**
     * Scrolls a page on ([direction] 1) or back (-1) under a picture of the page left, which
     * slides away once the view's metrics show the new page; at the chapter's edge tells the
     * listener.
     */
    fun turnPage(direction: Int) {
        // Does nothing until a document is visible.
        val view = currentWebView?.takeIf { hasVisibleDocument } ?: return
        cancelPageAnimation()
        val fromPage = pageIndex
        // Captured before scrolling, so the picture shows the page being left.
        val overlay = captureView(view, config?.backgroundColor ?: Color.WHITE, false)
            ?.let { EpubDirectPageAnimationOverlay(context, it) }
        // moved is false when the view could not scroll in that direction.
        val moved = if (direction > 0) view.pageDown(false) else view.pageUp(false)
        // Without a picture, for example on a zero-sized view, there is no animation, and a failed
        // scroll is reported at once.
        if (overlay == null) {
            if (!moved) listener?.onPageBoundary(direction)
            return
        }
        addView(overlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pageAnimationOverlay = overlay
        val id = ++pageAnimationSeq
        val token = view.token
        val fallback = Ref.ObjectRef<Runnable?>()
        val end = PageAnimationFallbackEnd(id, this, generation, overlay, token, view)
        fallback.element = Runnable { end() }
        // After 400 ms the fallback removes the overlay without sliding, unless a metrics check
        // has dropped it first.
        postDelayed(fallback.element, 400L)
        val toPage = fromPage + direction
        // A failed scroll is checked as a possible boundary; otherwise the check fits the
        // direction.
        val onMetrics: (WebMetrics) -> Any? = when {
            !moved -> PageBoundaryMetricsCheck(
                id, this, generation, overlay, token, view, fromPage, fallback, toPage
            )
            direction > 0 -> PageForwardMetricsCheck(
                fallback, this, generation, overlay, token, view, fromPage, toPage
            )
            else -> PageBackMetricsCheck(
                fallback, this, generation, overlay, token, view, fromPage, toPage
            )
        }
        // Metrics are read on a later message of the main thread, after the scroll call has
        // returned.
        post { onMetrics(webMetrics(view)) }
    }

    /** The page overlay slides out against [direction] (0: it just goes). */
    internal fun endPageAnimation(direction: Int) {
        val overlay = pageAnimationOverlay ?: return
        // Direction 0, or no width to slide across, removes the overlay at once.
        if (direction == 0 || width <= 0) {
            cancelPageAnimation()
            return
        }
        // Direction 1 moves it by -width, to the left; -1 moves it to the right. The end action
        // removes it only if no newer overlay has replaced it.
        overlay.animate().translationX(-direction * width.toFloat()).setDuration(200L)
            .withEndAction { if (pageAnimationOverlay === overlay) cancelPageAnimation() }
    }

    /**
     * Preloads fail here rather than in failPendingLoad: the view leaves both preload lists and is
     * destroyed.
     */
    fun discardFailedPreload(view: ReaderWebView) {
        loadingPreloads.remove(view)
        preloadedWebViews.removeValue(view)
        destroyWebView(view)
    }

    /** The shown or awaited view of the current generation failed to load its document. */
    fun failPendingLoad(view: ReaderWebView, token: Long, message: String) {
        // Only failures of current-generation views that are not preloads count.
        if (destroyed || token != generation || view.preloading) return
        view.cancelDocumentLoadTimeout()
        // The candidate is dropped; a shown view that failed stays on screen.
        if (view === standbyWebView) {
            standbyWebView = null
            destroyWebView(view)
        }
        cancelPendingChapterTurn()
        listener?.onError(message)
    }

    /**
     * Only logs; the load goes on.
     */
    fun reportResourceFailure(url: Uri, statusCode: Int, reason: String) {
        AppLog.putDebug("EPUB direct resource $statusCode $reason: $url")
    }

    /**
     * Uses the layer's pageIndex: chapter key ch3 on page 4 gives "ch3#4"; no key before a
     * verified load.
     */
    fun committedPageSnapshotKey(view: ReaderWebView): String? =
        view.loadedChapterKey?.let { "$it#$pageIndex" }

    fun captureView(view: View, backgroundColor: Int, requireRenderable: Boolean): Bitmap? {
        // A view with no size cannot be drawn, so there is no picture.
        if (view.width <= 0 || view.height <= 0) return null
        // runCatching catches any Throwable, so a failed allocation also yields null.
        return runCatching {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // The background is filled first, so transparent areas get the page color.
            canvas.drawColor(backgroundColor)
            view.draw(canvas)
            if (requireRenderable && isBlank(bitmap, backgroundColor)) {
                bitmap.recycle()
                null
            } else bitmap
        }.getOrNull()
    }

    private fun isBlank(bitmap: Bitmap, color: Int): Boolean {
        // Samples a grid with about 16 steps per side: a 1080-pixel width gives step 67 and 17
        // columns; a side under 16 pixels samples every pixel.
        val stepX = (bitmap.width / 16).coerceAtLeast(1)
        val stepY = (bitmap.height / 16).coerceAtLeast(1)
        for (x in 0 until bitmap.width step stepX) for (y in 0 until bitmap.height step stepY) {
            // One pixel differing from the background makes the picture count as painted.
            if (bitmap.getPixel(x, y) != color) return false
        }
        return true
    }

    fun cancelPendingChapterTurn() {
        // The held picture is recycled, since it will not be shown.
        pendingChapterTurn?.sourceBitmap?.recycle()
        pendingChapterTurn = null
    }

    fun cancelPageAnimation() {
        pageAnimationOverlay?.let {
            removeView(it)
            // The overlay's image is cleared before the bitmap is recycled, so it never draws a
            // recycled bitmap.
            it.takeSourceBitmap()?.recycle()
        }
        pageAnimationOverlay = null
    }

    fun cancelPageHandoff() {
        // Only the candidate's timeout stops; its load continues.
        standbyWebView?.cancelDocumentLoadTimeout()
    }

    fun invalidateCommittedPageSnapshot() = committedPageSnapshots.clear()

    fun cancelPendingActivation(view: ReaderWebView) {
        // Like cancelPageHandoff, but only when this view is the candidate.
        if (view === standbyWebView) view.cancelDocumentLoadTimeout()
    }

    fun removeLoadingPreload(view: ReaderWebView) {
        loadingPreloads.remove(view)
    }

    /** A dead candidate: the next generation starts while the shown view stays. */
    fun advanceGenerationKeepingCommittedView(view: ReaderWebView) {
        // Everything of the dead view and earlier turns goes stale, while the shown view is
        // restamped so its callbacks still count; the dead view itself is not restamped.
        generation++
        currentWebView?.takeIf { it !== view }?.token = generation
    }

    /**
     * The view starts with the current generation as its token.
     */
    fun createWebView(): ReaderWebView = ReaderWebView(context, this, generation)

    fun destroyWebView(view: ReaderWebView) {
        // The timeout is cancelled and the view leaves the loading list and the standby slot
        // before being detached and destroyed; failures there are swallowed.
        view.cancelDocumentLoadTimeout()
        loadingPreloads.remove(view)
        if (view === standbyWebView) standbyWebView = null
        runCatching { (view.parent as? FrameLayout)?.removeView(view) }
        runCatching { view.destroy() }
    }

    fun showRecoverySnapshot(bitmap: Bitmap) {
        // An earlier snapshot is removed and recycled before the new one is added on top.
        clearRecoverySnapshot()
        recoverySnapshotOverlay = EpubDirectRecoverySnapshotOverlay(context, bitmap).also {
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    fun clearRecoverySnapshot() {
        recoverySnapshotOverlay?.let {
            removeView(it)
            // The isRecycled check keeps a bitmap recycled elsewhere from being recycled again.
            if (!it.bitmap.isRecycled) it.bitmap.recycle()
        }
        recoverySnapshotOverlay = null
    }

    /** Renders [chapter] again in [webView] after a renderer crash; false when it can't. */
    fun scheduleRenderRecovery(
        webView: ReaderWebView?,
        chapter: EpubDirectChapter?,
        config: EpubCoreLayoutConfig?,
        pageIndex: Int,
        openAtEnd: Boolean,
        progress: Float?,
        fragmentId: String?,
        requirePaintProof: Boolean
    ): Boolean {
        // False when there is no view, chapter or config, or after destroy.
        if (destroyed || webView == null || chapter == null || config == null) return false
        renderRecoveryRequest = RenderRecoveryRequest(chapter, config, pageIndex, openAtEnd, progress, fragmentId)
        // A recovery still waiting is replaced by this one.
        renderRecoveryRunnable?.let(::removeCallbacks)
        val runnable = Runnable {
            renderRecoveryRunnable = null
            // Checked again, since destroy may run while the runnable waits.
            if (destroyed) return@Runnable
            this.chapter = chapter
            this.config = config
            pendingPageIndex = pageIndex
            pendingLastPage = openAtEnd
            pendingProgress = progress
            pendingFragmentId = fragmentId
            // The token is taken when the runnable runs, after any generation change in between.
            webView.token = generation
            webView.preloading = false
            // A view that is not shown becomes the candidate so onDocumentLoaded accepts it; the
            // shown view takes the recovering path.
            if (webView !== currentWebView) standbyWebView = webView
            // Loads with the layer's current session, which may be null.
            webView.load(session, chapter, config)
        }
        renderRecoveryRunnable = runnable
        // a crash with nothing on screen re-renders at once: there is no picture to hold
        postDelayed(runnable, if (requirePaintProof) 0L else 300L)
        return true
    }

    /** Runs [callback] once the view has drawn its current document, or after a while at most. */
    private fun awaitVisualState(view: ReaderWebView, callback: () -> Unit) {
        // Whichever comes first, the 600 ms fallback or the visual-state callback, runs the
        // callback; the flag keeps the other from running it again. Below API 23 only the fallback
        // exists.
        val completed = AtomicBoolean(false)
        val fallback = Ref.ObjectRef<Runnable?>()
        // While a page overlay is up, the callback runs even if another view has become current,
        // so the overlay is still removed.
        if (pageAnimationOverlay != null) {
            fallback.element = Runnable { completePageAnimationVisualStateFinish(completed, this, fallback, callback) }
            postDelayed(fallback.element, 600L)
            if (Build.VERSION.SDK_INT >= 23) {
                EpubDirectWebViewApi23.postVisualStateCallback(
                    view, view.token, CompletePageAnimationVisualStateCallback(view.token, completed, this, fallback, callback)
                )
            }
        } else {
            // Otherwise the callback runs only if this view is still the current one.
            fallback.element = Runnable { completeAfterVisualStateFinish(completed, this, fallback, view, callback) }
            postDelayed(fallback.element, 600L)
            if (Build.VERSION.SDK_INT >= 23) {
                EpubDirectWebViewApi23.postVisualStateCallback(
                    view, view.token, CompleteAfterVisualStateCallback(view, completed, this, fallback, callback)
                )
            }
        }
    }

    fun destroy() {
        // Set first, so callbacks arriving during teardown return early.
        destroyed = true
        // The pending recovery is removed before the views it would load are destroyed.
        renderRecoveryRunnable?.let(::removeCallbacks)
        cancelPendingChapterTurn()
        cancelPageAnimation()
        clearRecoverySnapshot()
        committedPageSnapshots.clear()
        preloadedWebViews.clear()
        // Iterates over a copy, since destroyWebView removes from loadingPreloads.
        loadingPreloads.toList().forEach(::destroyWebView)
        standbyWebView?.let(::destroyWebView)
        currentWebView?.let(::destroyWebView)
        currentWebView = null
    }
}

/** Ends a visual-state wait once: the fallback timer is dropped and [callback] runs. */
internal fun completeAfterVisualStateFinish(
    completed: AtomicBoolean,
    layer: EpubDirectWebLayer,
    fallback: Ref.ObjectRef<Runnable?>,
    view: EpubDirectWebLayer.ReaderWebView,
    callback: () -> Unit
) {
    // The first of the fallback and the visual-state callback wins; the second returns here.
    if (!completed.compareAndSet(false, true)) return
    fallback.element?.let(layer::removeCallbacks)
    fallback.element = null
    // The timer is dropped even when the callback is skipped because the layer is destroyed or the
    // view is no longer current.
    if (!layer.destroyed && view === layer.currentWebView) callback()
}

/**
 * Same once-only ending, but the callback runs whichever view is current, as long as the layer
 * lives.
 */
internal fun completePageAnimationVisualStateFinish(
    completed: AtomicBoolean,
    layer: EpubDirectWebLayer,
    fallback: Ref.ObjectRef<Runnable?>,
    callback: () -> Unit
) {
    if (!completed.compareAndSet(false, true)) return
    fallback.element?.let(layer::removeCallbacks)
    fallback.element = null
    if (!layer.destroyed) callback()
}
