/*
 * Exposes the panel's startNewChat method as a no-argument callback.
 */
package io.legado.app.ui.book.read

private fun ReadAiFloatingPanel.startNewChatAction(): () -> Unit = this::startNewChat
