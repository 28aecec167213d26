package io.legado.app.ui.config

/**
 * Zero-argument callback bound to the given fragment; invoking it runs showTavilyMaxResultsDialog.
 */
private class AiConfigFragmentBuildPageSpec25(target: AiConfigFragment) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, target, AiConfigFragment::class.java, "showTavilyMaxResultsDialog", "showTavilyMaxResultsDialog()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as AiConfigFragment).showTavilyMaxResultsDialog()
    }
}
