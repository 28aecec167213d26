/*
 * Builds and saves an edited top bar package on the IO dispatcher. On success it applies the
 * package when it affects the live bar, confirms the save, reloads the package list and may queue
 * an upload. Any failure only shows its message as a toast.
 */
package io.legado.app.ui.config

import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.R
import io.legado.app.help.config.AppearanceKitManager
import io.legado.app.help.config.TopBarConfig
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TopBarManageActivity.saveEditingPackage(
    config: TopBarConfig.Config,
    oldEntry: TopBarConfig.Entry?
) {
    runCatching {
        withContext(Dispatchers.IO) {
            buildEditingPackage(config, oldEntry)
        }
    }.onSuccess { entry ->
        // Apply right away when the default package or the currently active one was edited
        if (
            oldEntry?.dirName == "default" ||
            entry.dirName == TopBarConfig.activeDirName(entry.config.isNightMode)
        ) {
            TopBarConfig.apply(entry)
            AppearanceKitManager.syncCurrentTopBarRef(entry.config.isNightMode, entry)
            // Posts the night mode flag so listeners know which variant changed.
            LiveEventBus.get<Boolean>("topBarChanged").post(entry.config.isNightMode)
        }
        toastOnUi(R.string.theme_saved_local)
        loadPackages()
        // The sync task view opens only when an upload was actually queued.
        if (enqueueUploadIfNeeded(entry)) {
            showTopBarSyncTasks()
        }
    }.onFailure { error ->
        toastOnUi(error.localizedMessage)
    }
}
