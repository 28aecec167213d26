package io.legado.app.ui.book.read

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The $ marks DisplayMode as nested in ReadAloudPlayerPanel, and it is escaped so Kotlin does not
 * read a template.
 */
internal class SetModeReference(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, ReadAloudPlayerPanel::class.java, "setMode", "setMode(Lio/legado/app/ui/book/read/ReadAloudPlayerPanel\$DisplayMode;)V", 0),
    Function1<ReadAloudPlayerPanel.DisplayMode, Unit> {
    override fun invoke(p1: ReadAloudPlayerPanel.DisplayMode) {
        (receiver as ReadAloudPlayerPanel).setMode(p1)
    }
}
