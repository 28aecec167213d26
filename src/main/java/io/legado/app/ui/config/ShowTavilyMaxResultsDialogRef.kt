/*
 * Wraps the fragment as a callback; each invoke opens showTavilyMaxResultsDialog on it.
 */
package io.legado.app.ui.config

internal class ShowTavilyMaxResultsDialogRef(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.showTavilyMaxResultsDialog()
    }
}
