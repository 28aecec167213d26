/*
 * Prepares candidate EPUB chapters one at a time and hands each prepared chapter to the activity
 * on the main thread. Before and after each preparation, the loop stops if the request sequence,
 * open book or direct session has changed, so results from a superseded request are dropped.
 */
package io.legado.app.ui.book.read

import io.legado.app.constant.AppLog
import io.legado.app.model.ReadBook
import io.legado.app.model.localBook.epubcore.direct.EpubDirectSession
import io.legado.app.model.localBook.epubcore.layout.EpubCoreLayoutConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.prefetchDirectEpub(
    candidates: List<Int>,
    requestSeq: Long,
    activity: ReadBookActivity,
    bookUrl: String,
    session: EpubDirectSession,
    schedule: ReadBookActivity.EpubCoreScheduleMode,
    config: EpubCoreLayoutConfig
) {
    candidates.forEachIndexed { index, readIndex ->
        ensureActive()
        if (requestSeq != activity.epubCoreRequestSeq ||
            ReadBook.book?.bookUrl != bookUrl ||
            activity.epubDirectSession !== session
        ) {
            return
        }
        // The first candidate starts at once, and later ones each wait staggerMillis first; with a
        // 200 ms stagger, three candidates start about 0, 200 and 400 ms apart plus preparation
        // time.
        if (index > 0 && schedule.staggerMillis > 0L) {
            delay(schedule.staggerMillis)
            ensureActive()
        }
        // A failed preparation is only logged, and that chapter is skipped.
        val prepared = runCatching {
            session.prepareChapter(readIndex, config)
        }.onFailure { error ->
            AppLog.putDebug(
                "EPUB direct prefetch failed: index=$readIndex",
                error
            )
        }
        // Rechecks cancellation because runCatching also catches a CancellationException thrown
        // inside prepareChapter.
        ensureActive()
        // Preparation can take a while, so ownership is checked again before delivery.
        if (requestSeq != activity.epubCoreRequestSeq ||
            ReadBook.book?.bookUrl != bookUrl ||
            activity.epubDirectSession !== session
        ) {
            return
        }
        val chapter = prepared.getOrNull() ?: return@forEachIndexed
        withContext(Dispatchers.Main.immediate) {
            activity.prefetchDirectEpubChapter(requestSeq, bookUrl, session, chapter, config)
        }
    }
}
