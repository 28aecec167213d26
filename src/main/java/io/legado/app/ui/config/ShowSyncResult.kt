/*
 * Reports a remote sync result: no failures means a success toast and a theme reload, otherwise
 * the summary is updated and the first error is shown.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.utils.toastOnUi

internal fun ThemeManageActivity.showSyncResult(failed: LinkedHashMap<String, ThemeManageActivity.RemoteSyncTask>) {
    // Skips all UI work once the activity is finishing or destroyed.
    if (isFinishing || isDestroyed) return
    if (failed.isEmpty()) {
        toastOnUi(getString(R.string.theme_sync_done))
        loadThemes()
    } else {
        setSummaryTextState(appendPendingRemoteSummary(getString(R.string.theme_sync_failed_retry)))
        // first() cannot throw here because the map is non-empty, and LinkedHashMap order makes it
        // the earliest-inserted failure.
        toastOnUi(getString(R.string.theme_sync_failed, failed.values.first().lastError))
    }
}
