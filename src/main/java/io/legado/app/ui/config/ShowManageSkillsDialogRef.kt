/*
 * Wraps the fragment as a callback; each invoke opens showManageSkillsDialog on it.
 */
package io.legado.app.ui.config

internal class ShowManageSkillsDialogRef(private val target: AiConfigFragment) : () -> Unit {
    override fun invoke() {
        target.showManageSkillsDialog()
    }
}
