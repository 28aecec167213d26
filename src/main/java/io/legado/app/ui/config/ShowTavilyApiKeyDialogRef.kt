/*
 * Wraps the fragment as a callback; each invoke opens showTavilyApiKeyDialog on it.
 */
package io.legado.app.ui.config

internal class ShowTavilyApiKeyDialogRef(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.showTavilyApiKeyDialog()
    }
}
