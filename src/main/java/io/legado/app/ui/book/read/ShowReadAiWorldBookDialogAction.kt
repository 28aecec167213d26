/*
 * Exposes the panel's showReadAiWorldBookDialog method as a no-argument callback.
 */
package io.legado.app.ui.book.read

private fun ReadAiFloatingPanel.showReadAiWorldBookDialogAction(): () -> Unit {
    return this::showReadAiWorldBookDialog
}
