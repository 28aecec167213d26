package io.legado.app.ui.book.read

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SeekToParagraphProgressReference(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, ReadAloudPlayerPanel::class.java, "seekToParagraphProgress", "seekToParagraphProgress(F)V", 0),
    Function1<Float, Unit> {
    /**
     * The Float progress is forwarded as is, and this class does no clamping.
     */
    override fun invoke(p1: Float) {
        (receiver as ReadAloudPlayerPanel).seekToParagraphProgress(p1)
    }
}
