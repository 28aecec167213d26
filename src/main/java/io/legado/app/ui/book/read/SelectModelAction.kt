/*
 * Exposes the panel's selectModel method as a no-argument callback.
 */
package io.legado.app.ui.book.read

private fun ReadAiFloatingPanel.selectModelAction(): () -> Unit = this::selectModel
