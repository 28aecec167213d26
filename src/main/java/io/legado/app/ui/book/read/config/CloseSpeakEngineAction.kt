/*
 * Returns a callback that calls close on the given actions when invoked.
 */
package io.legado.app.ui.book.read.config

internal fun CloseSpeakEngineAction(
    actions: SpeakEngineDialogActions,
): () -> Unit = {
    actions.close()
}
