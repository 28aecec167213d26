package io.legado.app.ui.book.read.config

import io.legado.app.data.entities.HttpTTS

/**
 * Passes the whole HttpTTS object to editHttpTts.
 */
internal fun EditHttpTtsAction(
    actions: SpeakEngineDialogActions,
    tts: HttpTTS,
): () -> Unit = {
    actions.editHttpTts(tts)
}
