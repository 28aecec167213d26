/*
 * Uploads one entry through BubblePackageManager with the activity's cloudContainerId and the
 * literal "bubble".
 */
package io.legado.app.ui.config

import io.legado.app.help.config.BubblePackageManager

class UploadTask(
    private var entry :  BubblePackageManager.Entry,
    private var activity :    BubbleManageActivity,
) {
    suspend operator fun invoke() {
        BubblePackageManager.upload(entry, activity.cloudContainerId, "bubble")
    }
}
