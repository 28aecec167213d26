/*
 * Wraps the fragment as a callback; each invoke opens showTavilyTopicDialog on it.
 */
package io.legado.app.ui.config

internal class ShowTavilyTopicDialogRef(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.showTavilyTopicDialog()
    }
}
