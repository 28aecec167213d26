package io.legado.app.ui.config

/**
 * Zero-argument callback holding the fragment as receiver; each call runs
 * showAgentMaxToolRoundsDialog.
 */
internal class AiConfigFragmentBuildPageSpec6(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.showAgentMaxToolRoundsDialog()
    }
}
