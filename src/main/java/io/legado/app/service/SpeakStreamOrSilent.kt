/*
 * Supplies the audio stream for a text: the bundled silent sound when no HTTP TTS is given, or
 * otherwise the fetch with fallback.
 */
package io.legado.app.service

import io.legado.app.R
import io.legado.app.data.entities.HttpTTS
import io.legado.app.help.readaloud.speech.SpeechRoute
import java.io.InputStream

internal suspend fun HttpReadAloudService.speakStreamOrSilent(
    httpTts: HttpTTS?,
    speakText: String,
    route: SpeechRoute?,
    fileName: String,
): InputStream {
    // A null engine gives the raw silent resource instead of an error.
    httpTts ?: return resources.openRawResource(R.raw.silent_sound)
    return getSpeakStreamWithFallback(httpTts, speakText, route, fileName)
}
