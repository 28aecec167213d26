package io.legado.app.ui.book.read

/**
 * Takes the single String parameter of the panel method.
 */
internal class SelectTtsEngineReference(private val receiver: ReadAloudPlayerPanel) : (String) -> Unit {
    override fun invoke(p1: String) {
        receiver.selectTtsEngine(p1)
    }
}
