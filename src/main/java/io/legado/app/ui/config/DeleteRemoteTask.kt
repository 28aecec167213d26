/*
 * Deletes an entry on the remote side through BubblePackageManager, using the activity's
 * cloudContainerId and "bubble".
 */
package io.legado.app.ui.config

import io.legado.app.help.config.BubblePackageManager

class DeleteRemoteTask(
    private var entry :  BubblePackageManager.Entry,
    private var activity :    BubbleManageActivity,
) {
    suspend operator fun invoke() {
        BubblePackageManager.deleteRemote(entry, activity.cloudContainerId, "bubble")
    }
}
