/*
 * Applies an entry as the top bar in a fixed order: it resolves a local entry on the IO
 * dispatcher, applies it, syncs AppearanceKitManager for its night mode, posts "topBarChanged",
 * then reloads packages.
 */
package io.legado.app.ui.config

import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.help.config.AppearanceKitManager
import io.legado.app.help.config.TopBarConfig
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TopBarApplyPackageTask(
    private val entry: TopBarConfig.Entry,
    private val activity: TopBarManageActivity
) {
    suspend operator fun invoke() {
        runCatching {
            withContext(Dispatchers.IO) {
                ApplyPackageDownload(entry, activity)()
            }
        }.onSuccess { localEntry ->
            TopBarConfig.apply(localEntry)
            AppearanceKitManager.syncCurrentTopBarRef(localEntry.config.isNightMode, localEntry)
            LiveEventBus.get<Boolean>("topBarChanged").post(localEntry.config.isNightMode)
            activity.loadPackages()
        }.onFailure {
            // Only the download step is inside runCatching, so exceptions thrown in onSuccess
            // reach the caller.
            activity.toastOnUi(it.localizedMessage)
        }
    }
}
