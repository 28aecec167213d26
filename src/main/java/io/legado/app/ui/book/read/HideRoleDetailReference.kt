package io.legado.app.ui.book.read

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Holds the panel as the bound receiver and casts it back on every call.
 */
internal class HideRoleDetailReference(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, ReadAloudPlayerPanel::class.java, "hideRoleDetail", "hideRoleDetail()V", 0),
    Function0<Unit> {
    override fun invoke() {
        (receiver as ReadAloudPlayerPanel).hideRoleDetail()
    }
}
