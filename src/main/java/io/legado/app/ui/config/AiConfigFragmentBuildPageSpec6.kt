package io.legado.app.ui.config

/**
 * Zero-argument callback holding the fragment as receiver; each call runs
 * showAgentMaxToolRoundsDialog.
 */
private class AiConfigFragmentBuildPageSpec6(target: AiConfigFragment) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, target, AiConfigFragment::class.java, "showAgentMaxToolRoundsDialog", "showAgentMaxToolRoundsDialog()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as AiConfigFragment).showAgentMaxToolRoundsDialog()
    }
}
