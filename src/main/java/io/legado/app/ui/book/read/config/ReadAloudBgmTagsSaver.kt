/*
 * Saves new tags and a fresh update time on a background-music track, notifies the activity, then
 * reloads it on the main thread.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.appDb
import io.legado.app.data.entities.ReadAloudBgmTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ReadAloudBgmTagsSaver(
    private val track: io.legado.app.data.entities.ReadAloudBgmTrack,
    private val tags: String,
    private val activity: ReadAloudBgmManageActivity
) {
    fun save(scope: CoroutineScope) {
        appDb.readAloudBgmDao.updateTrack(
            track.copy(tags = tags, updatedTime = System.currentTimeMillis())
        )
        activity.notifyAudioChanged()
        // Only the reload moves to the main dispatcher. The database update and the notification
        // run on whatever thread calls save.
        scope.launch(Dispatchers.Main) {
            activity.load()
        }
    }
}
