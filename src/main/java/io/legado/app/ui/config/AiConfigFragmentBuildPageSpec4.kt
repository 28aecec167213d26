package io.legado.app.ui.config

/**
 * Zero-argument callback holding the fragment as receiver; each call runs
 * showManageNativeToolsDialog.
 */
private class AiConfigFragmentBuildPageSpec4(target: AiConfigFragment) :
    kotlin.jvm.internal.FunctionReferenceImpl(0, target, AiConfigFragment::class.java, "showManageNativeToolsDialog", "showManageNativeToolsDialog()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as AiConfigFragment).showManageNativeToolsDialog()
    }
}
