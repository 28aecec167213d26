/*
 * Saves the package being edited on the IO dispatcher. On success it may sync the current
 * navigation bar reference, confirms a local save, reloads the package list and opens the sync
 * task view when an upload was queued. Any failure only shows its message.
 */
package io.legado.app.ui.config

import io.legado.app.R
import io.legado.app.help.config.AppearanceKitManager
import io.legado.app.help.config.NavigationBarIconConfig
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveEditingPackageAction(
    private val config: NavigationBarIconConfig.Config,
    private val name: String,
    private val activity: NavigationBarManageActivity
) {
    suspend operator fun invoke() {
        runCatching {
            withContext(Dispatchers.IO) {
                saveEditingPackageIcon(
                    config = config,
                    name = name,
                    activity = activity
                )
            }
        }.onSuccess { saved ->
            if (activity.notifyAppliedIfNeeded(saved)) {
                // The saved config's night-mode flag decides which reference is synced.
                AppearanceKitManager.syncCurrentNavigationBarRef(saved.config.isNightMode, saved)
            }
            activity.toastOnUi(R.string.theme_saved_local)
            activity.loadPackages()
            // The package list is reloaded before this check, so it already shows the saved entry
            // whether or not an upload gets queued.
            if (activity.enqueueUploadIfNeeded(saved)) {
                activity.showNavigationBarSyncTasks()
            }
        }.onFailure {
            activity.toastOnUi(it.localizedMessage)
        }
    }
}
