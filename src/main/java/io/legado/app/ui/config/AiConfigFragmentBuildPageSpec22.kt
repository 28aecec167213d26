package io.legado.app.ui.config

/**
 * Zero-argument callback bound to the given fragment; invoking it runs showTavilyBaseUrlDialog.
 */
private class AiConfigFragmentBuildPageSpec22(target: AiConfigFragment) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, target, AiConfigFragment::class.java, "showTavilyBaseUrlDialog", "showTavilyBaseUrlDialog()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as AiConfigFragment).showTavilyBaseUrlDialog()
    }
}
