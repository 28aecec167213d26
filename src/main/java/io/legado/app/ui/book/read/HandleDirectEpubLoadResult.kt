/*
 * Commits or discards the outcome of an asynchronous direct EPUB chapter load. A result is used
 * only if it belongs to the newest request for the still-open book, the EPUB core setting is on,
 * and the pending callback slot matches; otherwise it is thrown away. On success the loaded
 * session replaces the current one and the chapter is shown in the EPUB view. Any failure, whether
 * from loading or from showing, goes to finishDirectEpubFailure with a stage label.
 */
package io.legado.app.ui.book.read

import io.legado.app.help.config.AppConfig
import io.legado.app.model.ReadBook
import io.legado.app.ui.book.read.epub.EpubDirectInitialFragmentPolicy
import io.legado.app.ui.book.read.epub.EpubDirectRequestCommitPolicy
import kotlin.jvm.internal.Ref

internal fun ReadBookActivity.handleDirectEpubLoadResult(
    requestSeq: Long,
    requestBookUrl: String,
    result: Result<ReadBookActivity.EpubDirectLoadResult>,
    effectiveBoundaryTransition: Boolean,
    effectiveResetPageOffset: Boolean,
    effectiveTargetFragmentId: String?,
    restoreProgress: Float?,
    chapterIndex: Int,
    failureStage: Ref.ObjectRef<String>,
) {
    if (!EpubDirectRequestCommitPolicy.canCommit(
            requestSeq = requestSeq,
            latestRequestSeq = epubCoreRequestSeq,
            expectedBookUrl = requestBookUrl,
            activeBookUrl = ReadBook.book?.bookUrl,
            pluginEnabled = AppConfig.useEpubCore
        ) ||
        epubDirectCallbackRequestSeq != requestSeq
    ) {
        // Stale request: release an owned session and clear the pending callback slot
        result.getOrNull()?.takeIf { it.ownsSession }?.session?.close()
        // Clear the callback slot only when it still belongs to this request, so a newer pending
        // request keeps its slot.
        if (epubDirectCallbackRequestSeq == requestSeq) {
            epubDirectOnFinish = null
            epubDirectCallbackRequestSeq = 0L
        }
        return
    }
    // Load errors are reported with the stage label that failureStage holds at this moment.
    result
        .onSuccess { loaded ->
            cancelEpubCoreLoadTimeout()
            runCatching {
                // The load may return the session already in use, and closing it here would kill
                // the one about to be shown.
                if (epubDirectSession !== loaded.session) {
                    epubDirectSession?.close()
                }
                epubDirectSession = loaded.session
                upEpubRendererStyle()
                binding.epubReadView.setLayoutConfig(loaded.config)
                switchEpubCore(true)
                // Appending needs a boundary transition without an offset reset. A boundary with
                // no reset gives readerReady true and keeps the saved position, while a reset
                // always starts at page offset 0.
                val effectiveAppend = effectiveBoundaryTransition && !effectiveResetPageOffset
                val pageOffset = if (effectiveResetPageOffset) 0 else {
                    ReadBook.durChapterPos.coerceAtLeast(0)
                }
                val resolvedFragmentId = EpubDirectInitialFragmentPolicy.resolve(
                    explicitFragmentId = effectiveTargetFragmentId,
                    chapterEntryFragmentId = loaded.chapter.startFragmentId,
                    resetPageOffset = effectiveResetPageOffset
                )
                binding.epubReadView.showDirectChapter(
                    session = loaded.session,
                    segment = loaded.chapter,
                    config = loaded.config,
                    pageOffset = pageOffset,
                    readerReady = effectiveAppend,
                    restorePercent = restoreProgress,
                    targetFragmentId = resolvedFragmentId,
                    allowBoundaryAdjacentDirectJump = effectiveBoundaryTransition
                )
            }.onFailure { error ->
                // Activation failed: drop an owned session that never produced content
                if (loaded.ownsSession && !binding.epubReadView.hasDirectContent) {
                    // Clear the field only if it still points at this session, so the closed
                    // session is not left as the current one.
                    if (epubDirectSession === loaded.session) {
                        epubDirectSession = null
                    }
                    loaded.session.close()
                }
                finishDirectEpubFailure(
                    message = error.localizedMessage ?: error.toString(),
                    cause = error,
                    stage = "web-activation",
                    chapterIndex = chapterIndex,
                    requestSeq = requestSeq
                )
            }
        }
        .onFailure { error ->
            finishDirectEpubFailure(
                message = error.localizedMessage ?: error.toString(),
                cause = error,
                stage = failureStage.element,
                chapterIndex = chapterIndex,
                requestSeq = requestSeq
            )
        }
}
