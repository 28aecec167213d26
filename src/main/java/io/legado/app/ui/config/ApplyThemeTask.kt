/*
 * Applies a theme package picked in the theme manage activity and reports the result there. A
 * remote entry is downloaded first. The downloaded or local entry is applied and recorded as the
 * current theme reference, then stored as the activity's day or night override according to its
 * night flag. A toast reports the outcome and the list reloads. The activity supplies the cloud
 * container id, the cancellation check and the override setters.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.help.config.AppearanceKitManager
import io.legado.app.help.config.ThemePackageManager
import io.legado.app.utils.toastOnUi

class ApplyThemeTask(
    private val entry: ThemePackageManager.Entry,
    private val activity: ThemeManageActivity,
) {
    suspend fun invoke() {
        // All three steps, download, apply and sync, share one runCatching. A failure at any of
        // them leaves both overrides unchanged and skips the reload.
        val result = runCatching {
            // A remote theme is downloaded first; the downloaded entry, not the remote one, is
            // applied and recorded.
            val applyEntry = if (entry.source == ThemePackageManager.Source.REMOTE) {
                ThemePackageManager.download(entry, activity.cloudContainerId, "theme")
            } else {
                entry
            }
            ThemePackageManager.apply(activity, applyEntry, false)
            AppearanceKitManager.syncCurrentThemeRef(applyEntry.packageInfo.isNightTheme, applyEntry)
            applyEntry
        }
        result.exceptionOrNull()?.let { error ->
            if (!activity.isJobCancellation(error)) {
                activity.toastOnUi(activity.getString(R.string.theme_apply_failed, error.localizedMessage))
            }
        }
        result.onSuccess {
            // The night flag decides which override, day or night, receives the directory.
            if (it.packageInfo.isNightTheme) {
                activity.setAppliedNightThemeOverride(it.dirName)
            } else {
                activity.setAppliedDayThemeOverride(it.dirName)
            }
            activity.toastOnUi(activity.getString(R.string.theme_applied))
            activity.loadThemes()
        }
    }
}
