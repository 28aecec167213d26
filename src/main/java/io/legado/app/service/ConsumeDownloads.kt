/*
 * Drains download tasks one at a time until the channel is closed.
 */
package io.legado.app.service

import kotlinx.coroutines.channels.Channel

internal suspend fun HttpReadAloudService.consumeDownloads(
    downloaderChannel: Channel<HttpReadAloudService.AudioDownloadTask>,
) {
    for (task in downloaderChannel) {
        task.downloader.download(null)
        // Loudness is learned only after that task's download call returns.
        learnSpeakerLoudness(task.request)
    }
}
