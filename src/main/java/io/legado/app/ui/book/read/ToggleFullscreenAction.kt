/*
 * Exposes the panel's toggleFullscreen method as a no-argument callback.
 */
package io.legado.app.ui.book.read

private fun ReadAiFloatingPanel.toggleFullscreenAction(): () -> Unit = this::toggleFullscreen
