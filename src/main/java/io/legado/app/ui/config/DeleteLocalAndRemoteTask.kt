/*
 * Deletes an entry locally, then remotely, in that order; if the local delete throws, the remote
 * delete does not run.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.BubblePackageManager

class DeleteLocalAndRemoteTask(
    private var entry :  BubblePackageManager.Entry,
    private var activity :    BubbleManageActivity,
) {
    suspend operator fun invoke() {
        BubblePackageManager.deleteLocal(entry)
        BubblePackageManager.deleteRemote(entry, activity.cloudContainerId, "bubble")
    }
}
