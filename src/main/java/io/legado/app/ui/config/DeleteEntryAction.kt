/*
 * Deletes an entry through TopBarConfig.delete with the activity's cloudContainerId, then
 * announces the change.
 */
package io.legado.app.ui.config

import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.help.config.TopBarConfig

internal class DeleteEntryAction(
    private val entry: TopBarConfig.Entry,
    private val activity: TopBarManageActivity
) {
    suspend operator fun invoke() {
        TopBarConfig.delete(entry, activity.cloudContainerId, "theme")
        // The event carries the deleted entry's night-mode flag, not just a bare signal.
        LiveEventBus.get<Boolean>("topBarChanged").post(entry.config.isNightMode)
    }
}
