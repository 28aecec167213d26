/*
 * Function object that, when invoked, calls openReadAloudSetting on the held ReadAloudPlayerPanel.
 */
package io.legado.app.ui.book.read

internal class OpenReadAloudSettingReference(private val receiver: ReadAloudPlayerPanel) : () -> Unit {
    override fun invoke() {
        receiver.openReadAloudSetting()
    }
}
