package io.legado.app.ui.book.read

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * If the panel method is renamed, update the name and descriptor here too.
 */
internal class RefreshTtsEngineOptionsReference(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        ReadAloudPlayerPanel::class.java,
        "refreshTtsEngineOptions",
        "refreshTtsEngineOptions()V",
        0
    ),
    Function0<Unit> {
    override fun invoke() {
        (receiver as ReadAloudPlayerPanel).refreshTtsEngineOptions()
    }
}
