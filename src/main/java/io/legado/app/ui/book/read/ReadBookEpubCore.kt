/*
 * Shows EPUB chapters in a web-based core instead of the text engine. Each load takes a new number
 * from epubCoreRequestSeq, and every later step checks it against the field, so only the latest
 * request may switch views, fail or follow a link. The book's session is opened once on IO and
 * then reused; a session this call opened itself is closed again if preparing the chapter fails.
 * The view's listener writes positions back into ReadBook and prefetches neighbouring chapters
 * once a chapter is ready. Any failure goes through finishDirectEpubFailure and ends in
 * showTextEngine.
 */
package io.legado.app.ui.book.read

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.constant.AppLog
import io.legado.app.help.config.AppConfig
import io.legado.app.model.ReadBook
import io.legado.app.model.localBook.LocalEpub
import io.legado.app.model.localBook.epubcore.direct.EpubDirectLinkTarget
import io.legado.app.model.localBook.epubcore.direct.EpubDirectPosition
import io.legado.app.model.localBook.epubcore.direct.EpubDirectSession
import io.legado.app.model.localBook.epubcore.layout.EpubCoreLayoutConfig
import io.legado.app.ui.book.read.epub.EpubDirectWebLayer
import io.legado.app.ui.book.read.page.provider.ChapterProvider
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.jvm.internal.Ref

/*
 * The reader's EPUB mode: an EPUB book's chapters open in the EPUB core (a WebView each) while
 * AppConfig.useEpubCore says so; a failed load shows the chapter with the text engine.
 */

fun ReadBookActivity.isEpubCoreMode(): Boolean = binding.epubReadView.isVisible

/** The open book goes to the EPUB core: true when it took the current chapter. */
internal fun ReadBookActivity.openEpubCoreChapter(): Boolean {
    val book = ReadBook.book ?: return false
    // Both the setting and the book's format must allow the core; otherwise the caller uses the
    // text engine.
    if (!AppConfig.useEpubCore || !LocalEpub.isEpub(book)) return false
    loadDirectEpub(ReadBook.durChapterIndex, ReadBook.durChapterPos)
    return true
}

internal fun ReadBookActivity.epubLayoutConfig() = EpubCoreLayoutConfig(
    textColor = ChapterProvider.contentPaint.color,
    textSizePx = ChapterProvider.contentPaint.textSize.toInt().takeIf { it > 0 } ?: 18,
)

/** Loads chapter [chapterIndex] at page [pageOffset] (0: its start, Int.MAX_VALUE: its end). */
internal fun ReadBookActivity.loadDirectEpub(chapterIndex: Int, pageOffset: Int, targetFragmentId: String? = null) {
    val book = ReadBook.book ?: return
    // Taken before any async work, so an older load still running sees a different number and
    // gives up.
    val requestSeq = ++epubCoreRequestSeq
    epubDirectCallbackRequestSeq = requestSeq
    // the request's end: a failure shows the chapter with the text engine
    epubDirectOnFinish = { ok -> if (!ok) showTextEngine() }
    // The previous load and its timeout stop before the new ones start, so at most one of each is
    // running.
    epubCoreLoadJob?.cancel()
    cancelEpubCoreLoadTimeout()
    // A shared reference lets the IO block move the stage from "open" to "prepare", so a failure
    // names the step that failed.
    val failureStage = Ref.ObjectRef<String>().apply { element = "open" }
    epubCoreLoadTimeoutJob = lifecycleScope.launch {
        epubCoreLoadTimeout(this@loadDirectEpub, requestSeq, "load", chapterIndex)
    }
    // Captured on the main thread before switching to IO.
    val current = epubDirectSession
    val baseConfig = epubLayoutConfig()
    val fontSource = AppConfig.readerFont
    epubCoreLoadJob = lifecycleScope.launch {
        val result = withContext(Dispatchers.IO) {
            runCatching {
                // The book URL is used as a file path when no session is open yet.
                val session = current ?: EpubDirectSession.open(File(book.bookUrl))
                failureStage.element = "prepare"
                runCatching {
                    val config = prepareDirectEpubConfig(baseConfig, fontSource)
                    ReadBookActivity.EpubDirectLoadResult(
                        session, current == null, config, session.prepareChapter(chapterIndex, config)
                    )
                }.onFailure { if (current == null) session.close() }.getOrThrow()
            }
        }
        handleDirectEpubLoadResult(
            requestSeq, book.bookUrl, result,
            effectiveBoundaryTransition = pageOffset == Int.MAX_VALUE,
            effectiveResetPageOffset = pageOffset == 0,
            effectiveTargetFragmentId = targetFragmentId,
            restoreProgress = null,
            chapterIndex = chapterIndex,
            failureStage = failureStage
        )
    }
}

fun ReadBookActivity.cancelEpubCoreLoadTimeout() {
    epubCoreLoadTimeoutJob?.cancel()
    epubCoreLoadTimeoutJob = null
}

fun ReadBookActivity.upEpubRendererStyle() {
    binding.epubReadView.setBackgroundColor(epubLayoutConfig().backgroundColor)
}

/** Shows the EPUB core's view ([on]) or the page view. */
fun ReadBookActivity.switchEpubCore(on: Boolean) {
    binding.epubReadView.isVisible = on
    // Exactly one of the two views is visible at a time.
    binding.readView.isVisible = !on
}

fun withPreparedReaderFont(config: EpubCoreLayoutConfig, fontSource: String, prepared: File?): EpubCoreLayoutConfig =
    if (prepared == null) config else config.copy(readerFontPath = prepared.absolutePath).also {
        AppLog.putDebug("EPUB direct reader font: $fontSource")
    }

/** A load of request [requestSeq] failed: told, logged, and the chapter goes to the text engine. */
fun ReadBookActivity.finishDirectEpubFailure(
    message: String,
    cause: Throwable?,
    stage: String,
    chapterIndex: Int,
    requestSeq: Long
) {
    // A failure of a superseded request is ignored, so it cannot switch away from a newer chapter.
    if (requestSeq != epubCoreRequestSeq) return
    cancelEpubCoreLoadTimeout()
    AppLog.put("EPUB core failed ($stage, chapter $chapterIndex): $message", cause)
    toastOnUi(getString(R.string.epub_core_load_failed, message))
    val onFinish = epubDirectOnFinish
    // Cleared before it is invoked, so the same callback cannot run twice.
    epubDirectOnFinish = null
    epubDirectCallbackRequestSeq = 0L
    onFinish?.invoke(false)
}

private fun ReadBookActivity.showTextEngine() {
    switchEpubCore(false)
    // The text engine re-lays out the current chapter with the EPUB core turned off.
    ReadBook.loadContent(epubCore = false)
}

/** Goes where a clicked link leads: its chapter and fragment; a link out of the book is told. */
fun ReadBookActivity.applyDirectLinkTarget(
    seq: Long,
    bookUrl: String,
    session: EpubDirectSession,
    target: EpubDirectLinkTarget?,
    currentIndex: Int,
    url: String
) {
    // A book, session or request that has changed since the click makes the jump stale, and it is
    // dropped.
    if (seq != epubCoreRequestSeq || ReadBook.book?.bookUrl != bookUrl || epubDirectSession !== session) return
    if (target == null) {
        toastOnUi(getString(R.string.epub_core_link_outside, url))
        return
    }
    // Within the same chapter the position is kept and only the fragment is reached.
    if (target.chapterIndex == currentIndex) {
        loadDirectEpub(currentIndex, ReadBook.durChapterPos, target.fragmentId)
        return
    }
    // A jump to another chapter is saved as that chapter's start before loading.
    ReadBook.durChapterIndex = target.chapterIndex
    ReadBook.durChapterPos = 0
    ReadBook.saveRead()
    loadDirectEpub(target.chapterIndex, 0, target.fragmentId)
}

/** What the EPUB core's view tells the reader. */
internal fun ReadBookActivity.epubLayerListener() = object : EpubDirectWebLayer.Listener {
    override fun onReady(position: EpubDirectPosition) {
        val session = epubDirectSession ?: return
        val book = ReadBook.book ?: return
        val config = binding.epubReadView.layoutConfig ?: return
        val requestSeq = epubCoreRequestSeq
        // Only the callback of the current request is called; it is then cleared either way.
        epubDirectOnFinish?.takeIf { epubDirectCallbackRequestSeq == requestSeq }?.invoke(true)
        epubDirectOnFinish = null
        val candidates = listOf(position.chapterIndex + 1, position.chapterIndex - 1)
            .filter { it in 0 until ReadBook.chapterSize }
        lifecycleScope.launch(Dispatchers.IO) {
            prefetchDirectEpub(
                candidates, requestSeq, this@epubLayerListener, book.bookUrl, session,
                ReadBookActivity.EpubCoreScheduleMode.STAGGERED, config
            )
        }
    }

    override fun onPositionChanged(position: EpubDirectPosition) {
        // Positions from a chapter other than the saved one are ignored.
        if (position.chapterIndex == ReadBook.durChapterIndex) ReadBook.durChapterPos = position.pageIndex
    }

    override fun onPageBoundary(direction: Int) {
        if (direction > 0) ReadBook.moveToNextChapter() else ReadBook.moveToPrevChapter(toLast = true)
    }

    override fun onTap(x: Float, y: Float) {
        val width = binding.epubReadView.width
        when {
            // The view is split into thirds: with a width of 900, x above 600 turns forward, x
            // below 300 turns back, and the middle opens the menu.
            x > width * 2 / 3f -> binding.epubReadView.webLayer.turnPage(1)
            x < width / 3f -> binding.epubReadView.webLayer.turnPage(-1)
            else -> showActionMenu()
        }
    }

    override fun onLinkClicked(url: String) {
        val session = epubDirectSession ?: return
        val bookUrl = ReadBook.book?.bookUrl ?: return
        val seq = epubCoreRequestSeq
        val index = ReadBook.durChapterIndex
        // The request number and chapter are captured now, so applyDirectLinkTarget can drop a
        // result that arrives after the reader has moved on.
        lifecycleScope.launch(Dispatchers.IO) { resolveDirectLinkClick(session, url, index, seq, bookUrl) }
    }

    override fun onError(message: String, cause: Throwable?) {
        // Errors from the view count as stage "web" of the current request.
        finishDirectEpubFailure(message, cause, "web", ReadBook.durChapterIndex, epubCoreRequestSeq)
    }
}
