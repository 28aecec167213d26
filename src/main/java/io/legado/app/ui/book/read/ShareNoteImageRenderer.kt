/*
 * Turns a share-note template into a PNG file by driving a WebView through suspending steps.
 * loadHtml lays the WebView out, loads the template HTML and waits for the page, then hands the
 * payload to the page's render function and waits for the document to be complete.
 * renderHtmlToPngFileWithFallback takes the first usable of three results: the template's own PNG
 * sent through CaptureBridge, a bitmap of the WebView, or plain text drawn by drawPayload. It can
 * then scale the picture and checks that the final file is a PNG. render creates a WebView for one
 * use, picks the template and destroys the WebView afterwards.
 */
package io.legado.app.ui.book.read

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import io.legado.app.help.config.AppConfig
import io.legado.app.help.config.ShareNoteTemplateManager
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

/**
 * Renders a share-note template to a PNG: the template's HTML is loaded into a WebView with the
 * note as a JSON payload (its `render(payload)` fills the page), measured, laid out at the capture
 * size and drawn to a bitmap. A template that captures itself posts a PNG (base64) to
 * `ShareNoteBridge.postPng`; an unusable capture falls back to the WebView's drawing.
 */
object ShareNoteImageRenderer {

    /**
     * The page wait resumes by itself after this many milliseconds; the coroutine wait around it
     * allows 1000 ms more.
     */
    private const val PAGE_TIMEOUT = 5000L

    /** What the template shows: the note and where it comes from. */
    data class Payload(
        val text: String,
        val bookName: String = "",
        val author: String = "",
        val chapterTitle: String = "",
        val night: Boolean = false,
    )

    data class CaptureSize(val width: Int, val height: Int)

    class RenderResult(val file: File)

    class JsPngResult(val base64: String?, val error: String?)

    /** The template's own capture: `ShareNoteBridge.postPng(base64)` or `postError(message)`. */
    class CaptureBridge {
        /**
         * A CompletableDeferred completes only once, so the first of postPng and postError wins
         * and later calls are ignored.
         */
        private val result = CompletableDeferred<JsPngResult>()

        @JavascriptInterface
        fun postPng(base64: String?) {
            result.complete(JsPngResult(base64, null))
        }

        @JavascriptInterface
        fun postError(message: String?) {
            result.complete(JsPngResult(null, message ?: "capture failed"))
        }

        suspend fun await(): JsPngResult = result.await()
    }

    /**
     * The file's first bytes must equal this sequence for the file to count as a PNG.
     */
    private val pngSignature = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)

    fun isUsablePng(file: File): Boolean {
        // A missing file, or one no longer than the signature, is rejected without being read.
        if (!file.isFile || file.length() <= pngSignature.size) return false
        val head = ByteArray(pngSignature.size)
        file.inputStream().use { it.read(head) }
        return head.contentEquals(pngSignature)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun configureWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        webView.setBackgroundColor(Color.WHITE)
        webView.isVerticalScrollBarEnabled = false
    }

    fun previewPayload() = Payload("山中何事？松花酿酒，春水煎茶。", "示例书名", "佚名", "第一章")

    fun initialWidth(entry: ShareNoteTemplateManager.Entry): Int = 720

    fun captureViewportHeight(entry: ShareNoteTemplateManager.Entry): Int = 960

    private fun isNight(style: ShareNoteTemplateManager.ShareStyle) = when (style) {
        ShareNoteTemplateManager.ShareStyle.FOLLOW_READER -> AppConfig.isNightTheme
        ShareNoteTemplateManager.ShareStyle.DAY -> false
        ShareNoteTemplateManager.ShareStyle.NIGHT -> true
    }

    /** Loads the template with the payload handed to its `render` once the page is there. */
    suspend fun loadHtml(
        webView: WebView,
        entry: ShareNoteTemplateManager.Entry,
        payloadJson: String,
        width: Int,
        style: ShareNoteTemplateManager.ShareStyle,
    ) {
        // The WebView is given its size before loading, so the page lays out at the capture width.
        layoutWebView(webView, width, captureViewportHeight(entry))
        val night = isNight(style)
        val html = ShareNoteTemplateManager.readHtml(entry)
        // Relative paths in the template resolve against its own directory, or against the app's
        // assets when the entry has no directory.
        val baseUrl = entry.dir?.let { it.toURI().toString() } ?: "file:///android_asset/"
        waitPageLoaded(webView) {
            webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null)
        }
        // The day or night class is added only if a body exists, and render is called only if the
        // page defines it. payloadJson is inserted as a JavaScript object literal.
        webView.evaluateJavascript(
            "document.body&&document.body.classList.add('${if (night) "night" else "day"}');" +
                    "typeof render==='function'&&render($payloadJson);", null
        )
        waitDocumentReady(webView)
    }

    private suspend fun waitPageLoaded(webView: WebView, load: () -> Unit) {
        // If neither the page-finished callback nor the 5000 ms runnable resumes the wait, this
        // outer limit of 6000 ms cancels it, and the cancel handler runs.
        withTimeoutOrNull(PAGE_TIMEOUT + 1000) {
            suspendCancellableCoroutine { continuation ->
                val resumed = AtomicBoolean(false)
                val timeoutRunnable = Ref.ObjectRef<Runnable>()
                val finishRunnable = Ref.ObjectRef<Runnable?>()
                timeoutRunnable.element = Runnable {
                    resumeOnce(resumed, webView, timeoutRunnable, finishRunnable, continuation)
                }
                continuation.invokeOnCancellation(WaitPageLoadedCancelHandler(webView, timeoutRunnable, finishRunnable))
                webView.webViewClient =
                    WaitPageLoadedWebViewClient(finishRunnable, webView, resumed, timeoutRunnable, continuation)
                webView.postDelayed(timeoutRunnable.element, PAGE_TIMEOUT)
                load()
            }
        }
    }

    /** Resumes the page wait once, from whichever of page-finished and time-out comes first. */
    fun resumeOnce(
        resumed: AtomicBoolean,
        webView: WebView,
        timeoutRunnable: Ref.ObjectRef<Runnable>,
        finishRunnable: Ref.ObjectRef<Runnable?>,
        continuation: CancellableContinuation<Unit>,
    ) {
        // The compare-and-set lets only the first caller through. It then removes both posted
        // runnables, so the other one never resumes an already finished wait.
        if (!resumed.compareAndSet(false, true)) return
        timeoutRunnable.element?.let(webView::removeCallbacks)
        finishRunnable.element?.let(webView::removeCallbacks)
        if (continuation.isActive) continuation.resume(Unit)
    }

    private suspend fun evaluate(webView: WebView, script: String): String =
        withTimeoutOrNull(1000) {
            suspendCancellableCoroutine { continuation ->
                webView.evaluateJavascript(script, EvaluateStringCallback(continuation))
            }
        }.orEmpty()

    /** Waits (a little while at most) for the document to be complete. */
    suspend fun waitDocumentReady(webView: WebView) {
        // At most 10 checks with 50 ms between them; the function returns quietly whether or not
        // the document ever became complete.
        repeat(10) {
            if (evaluate(webView, "document.readyState") == "complete") return
            delay(50)
        }
    }

    suspend fun evaluateCaptureSize(webView: WebView, width: Int, viewportHeight: Int): CaptureSize {
        val height = evaluate(webView, "document.documentElement.scrollHeight").toDoubleOrNull()
            ?.let { (it * webView.resources.displayMetrics.density).toInt() }
        // A height that is not a number, or is 0 or less, falls back to the viewport height; the
        // width is passed through unchanged.
        return CaptureSize(width, height?.takeIf { it > 0 } ?: viewportHeight)
    }

    fun layoutWebView(webView: WebView, width: Int, height: Int) {
        webView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        webView.layout(0, 0, width, height)
    }

    suspend fun waitForDraw() = delay(80)

    suspend fun drawWebViewToBitmap(webView: WebView): Bitmap? {
        // A WebView that was never laid out has no size, so there is nothing to draw.
        if (webView.width <= 0 || webView.height <= 0) return null
        val bitmap = Bitmap.createBitmap(webView.width, webView.height, Bitmap.Config.ARGB_8888)
        // The bitmap is filled with white first, so transparent parts of the page come out white.
        bitmap.eraseColor(Color.WHITE)
        webView.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Renders [payload] with [entry] at [targetWidth] (clamped) into a PNG in the cache; with
     * [attachedWidth] the picture is scaled to that width (the preview).
     */
    @SuppressLint("JavascriptInterface")
    suspend fun renderHtmlToPngFileWithFallback(
        context: Context,
        webView: WebView,
        entry: ShareNoteTemplateManager.Entry,
        payload: Payload,
        targetWidth: Int,
        attachedWidth: Int? = null,
        style: ShareNoteTemplateManager.ShareStyle,
    ): RenderResult {
        val bridge = CaptureBridge()
        // The bridge is added before the page loads, so the loaded template can call
        // ShareNoteBridge.
        webView.addJavascriptInterface(bridge, "ShareNoteBridge")
        // The payload's night flag is replaced by the one the style resolves to.
        loadInto(targetWidth, webView, entry, payload.copy(night = isNight(style)), style)
        // The template's own capture is awaited, for at most 3000 ms, only when its HTML contains
        // the postPng call. A missing, unwritable or non-PNG result leaves captured null.
        val captured = if (ShareNoteTemplateManager.readHtml(entry).contains("ShareNoteBridge.postPng")) {
            withTimeoutOrNull(3000) { awaitPngResult(bridge) }?.base64
                ?.let { runCatching { it.writePngBase64ToCache(context) }.getOrNull() }
                ?.takeIf { isUsablePng(it) }
        } else null
        val file = captured ?: run {
            // The targetWidth clamp to 240..1080 applies only to the plain-text picture.
            val bitmap = exportMountedWebViewBitmap(webView) ?: drawPayload(payload, targetWidth.coerceIn(240, 1080), isNight(style))
            // The picture is scaled only down, keeping its proportions: 1080 by 2000 with
            // attachedWidth 540 becomes 540 by 1000. The original is recycled after scaling.
            val scaled = attachedWidth?.takeIf { it < bitmap.width }?.let {
                Bitmap.createScaledBitmap(bitmap, it, bitmap.height * it / bitmap.width, true)
                    .also { bitmap.recycle() }
            } ?: bitmap
            scaled.writeToCache(context)
        }
        // Throws IllegalStateException when no path produced a PNG file.
        check(isUsablePng(file)) { "分享图片渲染失败" }
        return RenderResult(file)
    }

    /** The plain picture when the page can't be drawn: the note and its source as text. */
    private fun drawPayload(payload: Payload, width: Int, night: Boolean): Bitmap {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            // Both the text size and the padding follow the width: at 720 px the text is 36 px and
            // the padding 60 px, which leaves 600 px for each line.
            textSize = width / 20f
            color = if (night) Color.LTGRAY else Color.DKGRAY
        }
        val text = payload.text + if (payload.bookName.isBlank()) "" else "\n\n——《${payload.bookName}》"
        val padding = width / 12
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, width - padding * 2).build()
        // The height is the height of the laid-out text plus the padding above and below.
        val bitmap = Bitmap.createBitmap(width, layout.height + padding * 2, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(if (night) Color.BLACK else Color.WHITE)
        canvas.translate(padding.toFloat(), padding.toFloat())
        layout.draw(canvas)
        return bitmap
    }

    /** Renders the note with the applied template (the first one when it is gone) in the chosen style. */
    suspend fun render(context: Context, payload: Payload, entry: ShareNoteTemplateManager.Entry? = null): RenderResult {
        // With no entry given, the active template is used, or else the first one; first() throws
        // if the list is empty.
        val template = entry ?: loadTemplateEntries().let { list ->
            list.firstOrNull { it.meta.id == ShareNoteTemplateManager.activeId() } ?: list.first()
        }
        val webView = WebView(context)
        configureWebView(webView)
        return try {
            renderMountedWebViewResult(context, webView, template, payload, initialWidth(template), ShareNoteTemplateManager.shareStyle)
        } finally {
            webView.stopLoading()
            webView.destroy()
        }
    }
}
