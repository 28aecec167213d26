/*
 * Waits 15 seconds after an EPUB core load begins and, if that request still owns navigation,
 * cancels the load job and reports a stage-specific timeout failure for the chapter.
 */
package io.legado.app.ui.book.read

import io.legado.app.ui.book.read.epub.EpubDirectRequestCommitPolicy
import kotlinx.coroutines.delay

internal suspend fun epubCoreLoadTimeout(
    activity: ReadBookActivity,
    requestSeq: Long,
    stage: String,
    chapterIndex: Int
) {
    delay(15000L)
    // When the policy says this request no longer owns navigation, the timer returns without
    // touching the activity's jobs.
    if (!EpubDirectRequestCommitPolicy.ownsActiveNavigation(
            requestSeq = requestSeq,
            activeRequestSeq = activity.epubCoreRequestSeq,
            callbackRequestSeq = activity.epubDirectCallbackRequestSeq
        )
    ) {
        return
    }
    activity.epubCoreLoadTimeoutJob = null
    activity.epubCoreLoadJob?.cancel()
    activity.epubCoreLoadJob = null
    activity.finishDirectEpubFailure(
        "EPUB $stage timed out",
        null,
        "$stage-timeout",
        chapterIndex,
        requestSeq
    )
}
