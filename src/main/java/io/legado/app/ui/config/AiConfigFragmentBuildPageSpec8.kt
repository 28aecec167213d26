package io.legado.app.ui.config

/**
 * Zero-argument callback holding the fragment as receiver; each call runs
 * showContextCompressionDialog.
 */
private class AiConfigFragmentBuildPageSpec8(target: AiConfigFragment) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, target, AiConfigFragment::class.java, "showContextCompressionDialog", "showContextCompressionDialog()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as AiConfigFragment).showContextCompressionDialog()
    }
}
