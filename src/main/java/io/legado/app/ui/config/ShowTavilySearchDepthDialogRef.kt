/*
 * Wraps the fragment as a callback; each invoke opens showTavilySearchDepthDialog on it.
 */
package io.legado.app.ui.config

internal class ShowTavilySearchDepthDialogRef(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.showTavilySearchDepthDialog()
    }
}
