/*
 * A one-argument callback that passes the boolean flag on to the activity's setBookCanUpdate.
 */
package io.legado.app.ui.book.info

class SetBookCanUpdateAction(private val receiver: BookInfoComposeActivity) : Function1<Boolean, Unit> {
    override fun invoke(canUpdate: Boolean) {
        receiver.setBookCanUpdate(canUpdate)
    }
}
