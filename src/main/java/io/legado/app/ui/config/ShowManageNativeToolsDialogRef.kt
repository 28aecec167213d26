/*
 * Wraps the fragment as a callback; each invoke opens showManageNativeToolsDialog on it.
 */
package io.legado.app.ui.config

internal class ShowManageNativeToolsDialogRef(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.showManageNativeToolsDialog()
    }
}
