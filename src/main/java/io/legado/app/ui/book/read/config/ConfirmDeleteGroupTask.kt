/*
 * Deletes one background-audio group under the activity's current asset type, then clears the
 * selection, signals an audio change and reloads the list on the main thread.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.appDb
import io.legado.app.data.entities.ReadAloudBgmGroup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConfirmDeleteGroupTask(
    private val group: ReadAloudBgmGroup,
    private val activity: ReadAloudBgmManageActivity
) {
    fun execute(scope: CoroutineScope) {
        // execute is not suspending, so both DAO calls run on the caller's thread and only load is
        // moved to Main.
        appDb.readAloudBgmDao.resetTrackGroup(group.id, activity.currentAssetType)
        appDb.readAloudBgmDao.deleteGroup(group.id, activity.currentAssetType)
        activity.selectedIds.clear()
        activity.notifyAudioChanged()
        scope.launch(Dispatchers.Main) { activity.load() }
    }
}
