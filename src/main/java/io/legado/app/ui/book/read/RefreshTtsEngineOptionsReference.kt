package io.legado.app.ui.book.read

/**
 * If the panel method is renamed, update the name here too.
 */
internal class RefreshTtsEngineOptionsReference(private val receiver: ReadAloudPlayerPanel) : () -> Unit {
    override fun invoke() {
        receiver.refreshTtsEngineOptions()
    }
}
