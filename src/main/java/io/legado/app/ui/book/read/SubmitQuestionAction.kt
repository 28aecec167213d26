/*
 * Exposes the panel's submitQuestion method as a String-to-Boolean function.
 */
package io.legado.app.ui.book.read

private fun ReadAiFloatingPanel.submitQuestionAction(): (String) -> Boolean = this::submitQuestion
