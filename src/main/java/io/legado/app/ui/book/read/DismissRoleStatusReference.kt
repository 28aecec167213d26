package io.legado.app.ui.book.read

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Each instance keeps its receiver reachable for as long as the reference is held.
 */
internal class DismissRoleStatusReference(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, ReadAloudPlayerPanel::class.java, "dismissRoleStatus", "dismissRoleStatus()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as ReadAloudPlayerPanel).dismissRoleStatus()
    }
}
