package io.legado.app.ui.book.read

import kotlin.jvm.internal.FunctionReferenceImpl

internal class StopReadAloudReference(receiver: Any?) :
    FunctionReferenceImpl(0, receiver, ReadAloudPlayerPanel::class.java, "stopReadAloud", "stopReadAloud()V", 0),
    Function0<Unit> {
    /**
     * This only calls stopReadAloud on the bound panel and does nothing else.
     */
    override fun invoke() {
        (receiver as ReadAloudPlayerPanel).stopReadAloud()
    }
}
