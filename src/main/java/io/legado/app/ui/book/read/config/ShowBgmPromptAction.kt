/*
 * Turns the fragment's background-music prompt dialog into a plain callback that shows it when
 * invoked.
 */
package io.legado.app.ui.book.read.config

internal class ShowBgmPromptAction(
    private val fragment: ReadAloudConfigDialog.ReadAloudPreferenceFragment
) : () -> Unit {
    override fun invoke() = fragment.showBgmPromptDialog()
}
