/*
 * Applies a navigation bar package in a coroutine on the activity's lifecycle scope.
 * applyPackageDownload runs on the IO dispatcher, and the entry it returns is applied, synced and
 * announced. Download errors are caught and shown as a toast.
 */
package io.legado.app.ui.config

import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.help.config.AppearanceKitManager
import io.legado.app.help.config.NavigationBarIconConfig
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun NavigationBarManageActivity.applyPackageTask(entry: NavigationBarIconConfig.Entry) {
    lifecycleScope.launch {
        kotlin.runCatching {
            withContext(Dispatchers.IO) {
                applyPackageDownload(entry)
            }
        }.onSuccess { newEntry ->
            NavigationBarIconConfig.apply(newEntry)
            AppearanceKitManager.syncCurrentNavigationBarRef(newEntry.config.isNightMode, newEntry)
            // Posts the night-mode flag so navigationBarChanged listeners know which bar variant
            // changed.
            LiveEventBus.get<Boolean>("navigationBarChanged").post(newEntry.config.isNightMode)
            loadPackages()
        }.onFailure {
            toastOnUi(it.localizedMessage)
        }
    }
}
