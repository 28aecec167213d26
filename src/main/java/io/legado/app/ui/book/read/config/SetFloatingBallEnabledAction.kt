/*
 * Wraps the fragment's floating-ball setter as a Boolean callback and forwards each value
 * unchanged.
 */
package io.legado.app.ui.book.read.config

internal class SetFloatingBallEnabledAction(
    private val fragment: ReadAloudConfigDialog.ReadAloudPreferenceFragment
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = fragment.setReadAloudFloatingBallEnabled(enabled)
}
