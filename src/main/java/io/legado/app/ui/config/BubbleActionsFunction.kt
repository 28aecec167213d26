/*
 * Exposes the activity's per-entry menu builder as a function value, so a list needs one entry to
 * produce its actions.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.BubblePackageManager
import io.legado.app.ui.widget.compose.AppManagementMenuAction

/**
 * 转发到 [BubbleManageActivity.bubbleActions] 的函数引用。
 */
internal class BubbleActionsFunction(
    private val activity: BubbleManageActivity,
) : (BubblePackageManager.Entry) -> List<AppManagementMenuAction> {
    /**
     * Each call asks the activity anew, and no list is cached here.
     */
    override fun invoke(entry: BubblePackageManager.Entry) = activity.bubbleActions(entry)
}
