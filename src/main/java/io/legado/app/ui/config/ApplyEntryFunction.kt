/*
 * Wraps one activity so its entry handling can be passed around as an (Entry) -> Unit value.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.BubblePackageManager

/**
 * 转发到 [BubbleManageActivity.applyEntry] 的函数引用。
 */
internal class ApplyEntryFunction(
    private val activity: BubbleManageActivity,
) : (BubblePackageManager.Entry) -> Unit {
    override fun invoke(entry: BubblePackageManager.Entry) = activity.applyEntry(entry)
}
