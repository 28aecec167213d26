/*
 * Exposes the panel's confirmClearHistory method as a no-argument callback.
 */
package io.legado.app.ui.book.read

private fun ReadAiFloatingPanel.confirmClearHistoryAction(): () -> Unit {
    return this::confirmClearHistory
}
