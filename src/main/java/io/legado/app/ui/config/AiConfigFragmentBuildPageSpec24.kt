package io.legado.app.ui.config

/**
 * Zero-argument callback holding the fragment as receiver; each call runs
 * showTavilySearchDepthDialog.
 */
private class AiConfigFragmentBuildPageSpec24(target: AiConfigFragment) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, target, AiConfigFragment::class.java, "showTavilySearchDepthDialog", "showTavilySearchDepthDialog()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as AiConfigFragment).showTavilySearchDepthDialog()
    }
}
