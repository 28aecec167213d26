/*
 * Wraps the fragment as a callback; each invoke opens showDefaultModelSettingsDialog on it.
 */
package io.legado.app.ui.config

internal class ShowDefaultModelSettingsDialogRef(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.showDefaultModelSettingsDialog()
    }
}
