/*
 * Exposes the panel's close method as a no-argument callback.
 */
package io.legado.app.ui.book.read

private fun ReadAiFloatingPanel.closeAction(): () -> Unit = this::close
