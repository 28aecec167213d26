package io.legado.app.ui.config

/**
 * Zero-argument callback bound to the given fragment; invoking it runs showTavilyApiKeyDialog.
 */
internal class AiConfigFragmentBuildPageSpec21(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.showTavilyApiKeyDialog()
    }
}
