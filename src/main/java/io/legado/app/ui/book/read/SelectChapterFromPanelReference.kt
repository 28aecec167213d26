package io.legado.app.ui.book.read

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SelectChapterFromPanelReference(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, ReadAloudPlayerPanel::class.java, "selectChapterFromPanel", "selectChapterFromPanel(I)V", 0),
    Function1<Int, Unit> {
    /**
     * p1 is passed straight through, and this class does no range check.
     */
    override fun invoke(p1: Int) {
        (receiver as ReadAloudPlayerPanel).selectChapterFromPanel(p1)
    }
}
