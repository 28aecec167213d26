/*
 * Returns a callback that calls clearCache on the given actions when invoked.
 */
package io.legado.app.ui.book.read.config

internal fun ClearCacheAction(
    actions: SpeakEngineDialogActions,
): () -> Unit = {
    actions.clearCache()
}
