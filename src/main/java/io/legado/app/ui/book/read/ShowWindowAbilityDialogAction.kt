/*
 * Exposes the panel's showWindowAbilityDialog method as a no-argument callback.
 */
package io.legado.app.ui.book.read

private fun ReadAiFloatingPanel.showWindowAbilityDialogAction(): () -> Unit {
    return this::showWindowAbilityDialog
}
