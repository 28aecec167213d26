package io.legado.app.ui.book.read.config

import io.legado.app.data.entities.HttpTTS

/**
 * Passes only tts.id, which is read when the callback runs.
 */
private fun EditHttpTtsAction(
    actions: SpeakEngineDialogActions,
    tts: HttpTTS,
): () -> Unit = {
    actions.editHttpTts(tts.id)
}
