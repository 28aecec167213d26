/*
 * Deletes the given tracks by looking up each id, removing its audio file from disk, then deleting
 * the rows and reloading the list on the main thread.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.appDb

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConfirmDeleteTracksTask(
    private val ids: List<Long>,
    private val activity: ReadAloudBgmManageActivity
) {
    fun execute(scope: CoroutineScope) {
        // Ids with no stored track are skipped here but still go to deleteTracks.
        val tracks = ids.mapNotNull { appDb.readAloudBgmDao.track(it) }
        // Failures while deleting the audio files are ignored
        tracks.forEach { track ->
            runCatching { File(track.filePath).delete() }
        }
        appDb.readAloudBgmDao.deleteTracks(ids)
        activity.selectedIds.clear()
        activity.notifyAudioChanged()
        scope.launch(Dispatchers.Main) { activity.load() }
    }
}
