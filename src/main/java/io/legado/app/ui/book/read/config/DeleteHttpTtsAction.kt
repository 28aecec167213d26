/*
 * Binds one HttpTTS to deleteHttpTts and returns a no-argument callback.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.entities.HttpTTS

internal fun DeleteHttpTtsAction(
    actions: SpeakEngineDialogActions,
    tts: HttpTTS,
): () -> Unit = {
    actions.deleteHttpTts(tts)
}
