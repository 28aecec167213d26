/*
 * Calls TopBarConfig.deleteLocal without a container id, then posts the entry's night-mode flag on
 * "topBarChanged".
 */
package io.legado.app.ui.config

import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.help.config.TopBarConfig

internal class DeleteLocalEntryAction(
    private val entry: TopBarConfig.Entry
) {
    /**
     * Not suspending, so it can be called outside a coroutine.
     */
    operator fun invoke() {
        TopBarConfig.deleteLocal(entry)
        LiveEventBus.get<Boolean>("topBarChanged").post(entry.config.isNightMode)
    }
}
