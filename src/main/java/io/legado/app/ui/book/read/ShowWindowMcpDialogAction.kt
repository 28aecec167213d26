/*
 * Exposes the panel's showWindowMcpDialog method as a no-argument callback.
 */
package io.legado.app.ui.book.read

private fun ReadAiFloatingPanel.showWindowMcpDialogAction(): () -> Unit = this::showWindowMcpDialog
