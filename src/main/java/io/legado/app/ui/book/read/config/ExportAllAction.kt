/*
 * Returns a callback that calls exportAll on the given actions when invoked.
 */
package io.legado.app.ui.book.read.config

internal fun ExportAllAction(
    actions: SpeakEngineDialogActions,
): () -> Unit = {
    actions.exportAll()
}
