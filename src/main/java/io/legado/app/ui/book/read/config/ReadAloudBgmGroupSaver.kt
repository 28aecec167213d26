/*
 * Creates or renames a read-aloud background-music group in the database, then notifies the
 * activity that audio changed and reloads it on the main thread. A null group means a new row
 * under the activity's current asset type. Otherwise the existing group is saved with the new name
 * and a fresh update time.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.appDb
import io.legado.app.data.entities.ReadAloudBgmGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ReadAloudBgmGroupSaver(
    private val group: io.legado.app.data.entities.ReadAloudBgmGroup?,
    private val name: String,
    private val activity: ReadAloudBgmManageActivity
) {
    fun save(scope: CoroutineScope) {
        val now = System.currentTimeMillis()
        if (group == null) {
            // With no groups of this type the max is null, so sort order starts at 1. With a max
            // of 4, the new group gets 5.
            val maxOrder = appDb.readAloudBgmDao.maxGroupOrderByType(activity.currentAssetType) ?: 0
            appDb.readAloudBgmDao.insertGroup(
                ReadAloudBgmGroup(
                    assetType = activity.currentAssetType,
                    name = name,
                    sortOrder = maxOrder + 1,
                    createdTime = now,
                    updatedTime = now
                )
            )
        } else {
            appDb.readAloudBgmDao.updateGroup(group.copy(name = name, updatedTime = now))
        }
        activity.notifyAudioChanged()
        scope.launch(Dispatchers.Main) {
            activity.load()
        }
    }
}
