/*
 * Exposes the panel's toggleHistory method as a no-argument callback.
 */
package io.legado.app.ui.book.read

private fun ReadAiFloatingPanel.toggleHistoryAction(): () -> Unit = this::toggleHistory
