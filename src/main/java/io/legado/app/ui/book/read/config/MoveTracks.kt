/*
 * Moves the given tracks to another group, clears the selection and signals the change.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.appDb

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal suspend fun ReadAloudBgmManageActivity.moveTracks(ids: List<Long>, groupId: Long) = coroutineScope {
    appDb.readAloudBgmDao.moveTracks(ids, groupId)
    selectedIds.clear()
    notifyAudioChanged()
    // The reload is a child on Main, so coroutineScope returns only after it finishes.
    launch(Dispatchers.Main) { load() }
}
