package io.legado.app.ui.book.read

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Descriptor (I)V means one Int argument and no return value.
 */
internal class SeekToChapterPositionReference(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, ReadAloudPlayerPanel::class.java, "seekToChapterPosition", "seekToChapterPosition(I)V", 0),
    Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        (receiver as ReadAloudPlayerPanel).seekToChapterPosition(p1)
    }
}
