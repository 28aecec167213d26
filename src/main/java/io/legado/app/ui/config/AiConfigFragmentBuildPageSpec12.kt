package io.legado.app.ui.config

/**
 * Zero-argument callback holding the fragment as receiver; each call runs
 * showDefaultModelSettingsDialog.
 */
private class AiConfigFragmentBuildPageSpec12(target: AiConfigFragment) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, target, AiConfigFragment::class.java, "showDefaultModelSettingsDialog", "showDefaultModelSettingsDialog()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as AiConfigFragment).showDefaultModelSettingsDialog()
    }
}
