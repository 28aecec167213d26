/*
 * Wraps the fragment as a callback; each invoke opens showAgentMaxToolRoundsDialog on it.
 */
package io.legado.app.ui.config

internal class ShowAgentMaxToolRoundsDialogRef(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.showAgentMaxToolRoundsDialog()
    }
}
