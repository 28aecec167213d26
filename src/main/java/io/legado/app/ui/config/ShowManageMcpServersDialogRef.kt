/*
 * Wraps the fragment as a callback; each invoke opens showManageMcpServersDialog on it.
 */
package io.legado.app.ui.config

internal class ShowManageMcpServersDialogRef(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.showManageMcpServersDialog()
    }
}
