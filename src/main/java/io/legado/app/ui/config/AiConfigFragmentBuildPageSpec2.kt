package io.legado.app.ui.config

/**
 * Zero-argument callback bound to the given fragment; invoking it runs importDefaultSkill.
 */
private class AiConfigFragmentBuildPageSpec2(target: AiConfigFragment) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, target, AiConfigFragment::class.java, "importDefaultSkill", "importDefaultSkill()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as AiConfigFragment).importDefaultSkill()
    }
}
