/*
 * Turns a key lambda that takes an index and a cue into a key function that needs only the index.
 */
package io.legado.app.ui.book.read

internal class LyricCueKeyFunction(
    private val key: (Int, ReadAloudPlayerPanel.TextCueUi) -> Any,
    private val items: List<ReadAloudPlayerPanel.TextCueUi>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
