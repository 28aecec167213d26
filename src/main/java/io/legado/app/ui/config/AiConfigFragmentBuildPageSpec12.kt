package io.legado.app.ui.config

/**
 * Zero-argument callback holding the fragment as receiver; each call runs
 * showDefaultModelSettingsDialog.
 */
internal class AiConfigFragmentBuildPageSpec12(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.showDefaultModelSettingsDialog()
    }
}
