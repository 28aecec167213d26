/*
 * Wraps addHttpTts on the given actions as a no-argument callback.
 */
package io.legado.app.ui.book.read.config

internal fun AddHttpTtsAction(
    actions: SpeakEngineDialogActions,
): () -> Unit = {
    actions.addHttpTts()
}
