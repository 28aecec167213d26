/*
 * Loads bubble packages in two stages, publishing a quick snapshot to the activity's state holders
 * first and a refreshed list second. The version captured at construction is compared with the
 * activity's loadVersion after each suspending call. A newer load or a finishing activity then
 * discards the stale result.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.help.config.BubblePackageManager

import java.util.concurrent.CancellationException

/**
 * 先加载气泡包快照再刷新条目，仅在页面仍有效且版本未变时更新状态。
 */
internal class LoadPackagesCoroutine(
    private val containerId: String,
    private val version: Int,
    private val activity: BubbleManageActivity,
) {
    suspend operator fun invoke() {
        // A failure in either stage, other than cancellation, is shown as the summary text; a
        // message-less exception leaves the summary empty.
        runCatching {
            val snapshot = BubblePackageManager.loadEntrySnapshot(containerId)
            if (version != activity.loadVersion || activity.isFinishing || activity.isDestroyed) return

            activity.entriesState.value = snapshot.mergedEntries
            activity.activeDirNameState.value = BubblePackageManager.activeDirName()
            activity.summaryState.value = activity.getString(R.string.bubble_manage_summary)
            val loadedEntries = BubblePackageManager.refreshEntries(
                snapshot,
                containerId,
                "bubble"
            )
            if (version != activity.loadVersion || activity.isFinishing || activity.isDestroyed) return
            activity.entriesState.value = loadedEntries
            activity.activeDirNameState.value = BubblePackageManager.activeDirName()
        }.onFailure { e ->
            if (e is CancellationException) throw e
            if (version != activity.loadVersion || activity.isFinishing || activity.isDestroyed) return
            activity.summaryState.value =
                e.localizedMessage ?: ""
        }
    }

}
