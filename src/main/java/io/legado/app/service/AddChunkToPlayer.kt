/*
 * Queues each request's local speak file on the ExoPlayer, in the order of the list.
 */
package io.legado.app.service

import android.net.Uri

internal fun HttpReadAloudService.addChunkToPlayer(chunk: List<HttpReadAloudService.SpeakAudioRequest>) {
    chunk.forEach { request ->
        val file = getSpeakFileAsMd5(request.fileName)
        // Each item is appended, so anything already queued plays first.
        exoPlayer.addMediaItem(mediaItemForRequest(request, Uri.fromFile(file)))
    }
}
