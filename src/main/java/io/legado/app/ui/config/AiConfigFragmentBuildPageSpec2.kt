package io.legado.app.ui.config

/**
 * Zero-argument callback bound to the given fragment; invoking it runs importDefaultSkill.
 */
internal class AiConfigFragmentBuildPageSpec2(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.importDefaultSkill()
    }
}
