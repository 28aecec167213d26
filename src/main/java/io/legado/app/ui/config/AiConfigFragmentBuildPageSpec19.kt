package io.legado.app.ui.config

/**
 * Zero-argument callback bound to the given fragment; invoking it runs showManageMcpServersDialog.
 */
internal class AiConfigFragmentBuildPageSpec19(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.showManageMcpServersDialog()
    }
}
