/*
 * Exposes the panel's deleteSession method as a callback taking a session string.
 */
package io.legado.app.ui.book.read

private fun ReadAiFloatingPanel.deleteSessionAction(): (String) -> Unit = this::deleteSession
