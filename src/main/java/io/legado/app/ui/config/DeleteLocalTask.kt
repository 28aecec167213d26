/*
 * Deletes only an entry's local copy, and, unlike the other tasks, without suspending.
 */
package io.legado.app.ui.config

import io.legado.app.help.config.BubblePackageManager

class DeleteLocalTask(
    private var entry :  BubblePackageManager.Entry,
) {
    operator fun invoke() {
        BubblePackageManager.deleteLocal(entry)
    }
}
