/*
 * Exposes the panel's showWindowSkillDialog method as a no-argument callback.
 */
package io.legado.app.ui.book.read

private fun ReadAiFloatingPanel.showWindowSkillDialogAction(): () -> Unit = this::showWindowSkillDialog
