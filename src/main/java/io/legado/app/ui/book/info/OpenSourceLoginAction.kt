/*
 * A no-argument callback that forwards each call to the activity's openSourceLogin.
 */
package io.legado.app.ui.book.info

class OpenSourceLoginAction(private val receiver: BookInfoComposeActivity) : Function0<Unit> {
    override fun invoke() {
        receiver.openSourceLogin()
    }
}
