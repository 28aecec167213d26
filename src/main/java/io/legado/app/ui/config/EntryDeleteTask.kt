/*
 * Deletes the entry's local copy and posts its night-mode flag on navigationBarChanged, on the
 * caller's thread.
 */
package io.legado.app.ui.config

import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.help.config.NavigationBarIconConfig

fun NavigationBarManageActivity.entryDeleteTask(entry: NavigationBarIconConfig.Entry) {
    NavigationBarIconConfig.deleteLocal(entry)
    LiveEventBus.get<Boolean>("navigationBarChanged").post(entry.config.isNightMode)
}
