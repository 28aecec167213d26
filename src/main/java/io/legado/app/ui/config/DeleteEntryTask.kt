/*
 * Deletes one entry through NavigationBarIconConfig, using the activity's cloudContainerId and
 * "theme", then posts the entry's night-mode flag on the navigationBarChanged bus.
 */
package io.legado.app.ui.config

import com.jeremyliao.liveeventbus.LiveEventBus

import io.legado.app.help.config.NavigationBarIconConfig

class DeleteEntryTask(
    private val entry: NavigationBarIconConfig.Entry,
    private val activity: NavigationBarManageActivity
) {
    suspend fun run() {
        NavigationBarIconConfig.delete(
            entry,
            activity.cloudContainerId,
            "theme"
        )
        // Runs only after delete returns; if delete throws, nothing is posted.
        LiveEventBus.get<Boolean>("navigationBarChanged").post(entry.config.isNightMode)
    }
}
