package io.legado.app.ui.book.read.config

import io.legado.app.data.entities.HttpTTS

/**
 * Passes the whole HttpTTS object to exportHttpTts.
 */
internal fun ExportHttpTtsAction(
    actions: SpeakEngineDialogActions,
    tts: HttpTTS,
): () -> Unit = {
    actions.exportHttpTts(tts)
}
