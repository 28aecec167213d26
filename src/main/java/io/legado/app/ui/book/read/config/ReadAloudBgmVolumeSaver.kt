/*
 * Saves a track's volume, given as a percentage, then notifies the activity and reloads it on the
 * main thread.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.appDb
import io.legado.app.data.entities.ReadAloudBgmTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ReadAloudBgmVolumeSaver(
    private val track: io.legado.app.data.entities.ReadAloudBgmTrack,
    private val value: Int,
    private val activity: ReadAloudBgmManageActivity
) {
    fun save(scope: CoroutineScope) {
        // The integer percent becomes a 0–1 fraction: 75 gives 0.75, while 150 clamps to 1 and -10
        // clamps to 0.
        appDb.readAloudBgmDao.updateTrack(
            track.copy(volume = (value / 100f).coerceIn(0f, 1f), updatedTime = System.currentTimeMillis())
        )
        activity.notifyAudioChanged()
        scope.launch(Dispatchers.Main) {
            activity.load()
        }
    }
}
