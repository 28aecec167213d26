/*
 * Turns a list index into the key the given function assigns to it.
 */
package io.legado.app.ui.book.read

internal class EngineSheetKey(
    private val key: (ReadAloudPlayerPanel.TtsEngineUi) -> Any,
    private val items: List<ReadAloudPlayerPanel.TtsEngineUi>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
