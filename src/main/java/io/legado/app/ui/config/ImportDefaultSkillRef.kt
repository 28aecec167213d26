/*
 * Wraps the fragment as a no-argument callback; each invoke runs importDefaultSkill on it.
 */
package io.legado.app.ui.config

internal class ImportDefaultSkillRef(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.importDefaultSkill()
    }
}
