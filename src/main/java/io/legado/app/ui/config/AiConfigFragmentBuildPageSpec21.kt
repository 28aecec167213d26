package io.legado.app.ui.config

/**
 * Zero-argument callback bound to the given fragment; invoking it runs showTavilyApiKeyDialog.
 */
private class AiConfigFragmentBuildPageSpec21(target: AiConfigFragment) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, target, AiConfigFragment::class.java, "showTavilyApiKeyDialog", "showTavilyApiKeyDialog()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as AiConfigFragment).showTavilyApiKeyDialog()
    }
}
