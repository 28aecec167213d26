/*
 * Wraps the fragment as a callback; each invoke opens showTavilyBaseUrlDialog on it.
 */
package io.legado.app.ui.config

internal class ShowTavilyBaseUrlDialogRef(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.showTavilyBaseUrlDialog()
    }
}
