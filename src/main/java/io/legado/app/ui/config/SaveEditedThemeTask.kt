/*
 * Saves an edited theme configuration as a local package that replaces the entry it came from.
 * Inside runCatching, it rejects a clashing name, writes the new entry, removes the old copy when
 * the directory changed, and re-applies the theme if the old one was applied. On success it shows
 * a toast, reloads the list and may show sync tasks; any failure other than job cancellation shows
 * an error toast.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.help.config.AppConfig
import io.legado.app.help.config.AppearanceKitManager
import io.legado.app.help.config.ThemeConfig
import io.legado.app.help.config.ThemePackageManager
import io.legado.app.utils.toastOnUi

class SaveEditedThemeTask(
    private val oldEntry: ThemePackageManager.Entry?,
    private val config: ThemeConfig.Config,
    private val activity: ThemeManageActivity,
) {
    suspend fun invoke() {
        val result = runCatching {
            // This is read before anything is deleted, while the old entry can still be checked.
            val wasApplied = oldEntry?.let(activity::isApplied) == true
            if (ThemePackageManager.localThemeExists(config.isNightTheme, config.themeName, oldEntry?.dirName)) {
                throw IllegalArgumentException(activity.getString(R.string.theme_name_exists))
            }
            val newEntry = ThemePackageManager.addFromConfig(config)
            // The theme was saved under a new directory: drop the old copy
            if (oldEntry != null && oldEntry.dirName != newEntry.dirName) {
                // Entries whose source is REMOTE skip the local delete, and LOCAL entries skip the
                // remote delete below.
                if (oldEntry.source != ThemePackageManager.Source.REMOTE) {
                    ThemePackageManager.deleteLocal(oldEntry)
                }
                if (AppConfig.syncThemePackages && oldEntry.source != ThemePackageManager.Source.LOCAL) {
                    activity.enqueueRemoteDelete(oldEntry)
                }
            }
            // The theme is re-applied under its new directory, and the new package's night flag
            // picks the day or night override.
            if (wasApplied) {
                ThemePackageManager.apply(activity, newEntry, false)
                AppearanceKitManager.syncCurrentThemeRef(newEntry.packageInfo.isNightTheme, newEntry)
                if (newEntry.packageInfo.isNightTheme) {
                    activity.setAppliedNightThemeOverride(newEntry.dirName)
                } else {
                    activity.setAppliedDayThemeOverride(newEntry.dirName)
                }
            }
            // Only the entry is used on success.
            newEntry to wasApplied
        }
        result.onSuccess { (newEntry, _) ->
            activity.toastOnUi(activity.getString(R.string.theme_saved_local))
            activity.loadThemes()
            if (activity.enqueueUploadIfNeeded(newEntry)) {
                activity.showThemeSyncTasks()
            }
        }
        result.exceptionOrNull()?.let { error ->
            if (!activity.isJobCancellation(error)) {
                activity.toastOnUi(activity.getString(R.string.theme_save_failed, error.localizedMessage))
            }
        }
    }
}
