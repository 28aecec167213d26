/*
 * Applies a package entry through BubblePackageManager, downloading it first when its source is
 * REMOTE.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.BubblePackageManager

class ApplyEntryTask(
    private var entry :  BubblePackageManager.Entry,
    private var activity :    BubbleManageActivity,
) {
    suspend operator fun invoke() {
        // Any source other than REMOTE is applied as is; a remote entry is replaced by the one
        // download returns.
        val result = if (entry.source != BubblePackageManager.Source.REMOTE) {
            entry
        } else {
            BubblePackageManager.download(entry, activity.cloudContainerId, "bubble")
        }
        BubblePackageManager.apply(result)
    }
}
