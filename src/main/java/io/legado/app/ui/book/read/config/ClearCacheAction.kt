package io.legado.app.ui.book.read.config

/**
 * The callback takes no arguments and forwards straight to clearCache.
 */
private fun ClearCacheAction(
    actions: SpeakEngineDialogActions,
): () -> Unit = {
    actions.clearCache()
}
