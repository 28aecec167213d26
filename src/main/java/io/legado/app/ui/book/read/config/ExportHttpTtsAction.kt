package io.legado.app.ui.book.read.config

import io.legado.app.data.entities.HttpTTS

/**
 * Passes the whole HttpTTS object, unlike the edit callback, which passes only its id.
 */
private fun ExportHttpTtsAction(
    actions: SpeakEngineDialogActions,
    tts: HttpTTS,
): () -> Unit = {
    actions.exportHttpTts(tts)
}
