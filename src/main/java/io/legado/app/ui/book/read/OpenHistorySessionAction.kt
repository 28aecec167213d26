/*
 * Exposes the panel's openHistorySession method as a callback taking a string.
 */
package io.legado.app.ui.book.read

private fun ReadAiFloatingPanel.openHistorySessionAction(): (String) -> Unit {
    return this::openHistorySession
}
