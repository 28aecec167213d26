package io.legado.app.ui.book.read

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 matches the single String parameter named in the descriptor.
 */
internal class SelectTtsEngineReference(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, ReadAloudPlayerPanel::class.java, "selectTtsEngine", "selectTtsEngine(Ljava/lang/String;)V", 0),
    Function1<String, Unit> {
    override fun invoke(p1: String) {
        (receiver as ReadAloudPlayerPanel).selectTtsEngine(p1)
    }
}
