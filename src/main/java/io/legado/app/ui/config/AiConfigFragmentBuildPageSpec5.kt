package io.legado.app.ui.config

/**
 * Zero-argument callback bound to the given fragment; invoking it runs openAiWorkspace.
 */
private class AiConfigFragmentBuildPageSpec5(target: AiConfigFragment) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, target, AiConfigFragment::class.java, "openAiWorkspace", "openAiWorkspace()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as AiConfigFragment).openAiWorkspace()
    }
}
