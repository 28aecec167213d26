/*
 * Wraps the fragment as a callback; each invoke opens showReadToolModeDialog on it.
 */
package io.legado.app.ui.config

internal class ShowReadToolModeDialogRef(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.showReadToolModeDialog()
    }
}
