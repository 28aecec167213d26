/*
 * Synthesizes a text into the named file with system speech and returns the synthesizer's Boolean
 * result.
 */
package io.legado.app.service

import io.legado.app.help.readaloud.speech.SpeechRoute

internal suspend fun HttpReadAloudService.systemSpeakFile(
    fileName: String,
    speakText: String,
    route: SpeechRoute?,
): Boolean {
    // A null route falls back to the default system route.
    return synthesizeSystemSpeakFile(fileName, speakText, route ?: defaultSystemRoute())
}
