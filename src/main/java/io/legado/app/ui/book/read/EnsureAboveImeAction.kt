/*
 * Exposes the panel's ensureAboveIme method as a no-argument callback.
 */
package io.legado.app.ui.book.read

private fun ReadAiFloatingPanel.ensureAboveImeAction(): () -> Unit = this::ensureAboveIme
