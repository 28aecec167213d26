package io.legado.app.ui.book.read

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * This reference takes no arguments, and a receiver of another type makes invoke throw.
 */
internal class OpenRoleDetailReference(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, ReadAloudPlayerPanel::class.java, "openRoleDetail", "openRoleDetail()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as ReadAloudPlayerPanel).openRoleDetail()
    }
}
