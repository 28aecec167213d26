/*
 * Exposes the panel's stopAnswer method as a no-argument callback.
 */
package io.legado.app.ui.book.read

private fun ReadAiFloatingPanel.stopAnswerAction(): () -> Unit = this::stopAnswer
