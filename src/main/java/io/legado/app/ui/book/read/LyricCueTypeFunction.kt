/*
 * Supplies a content type for lyric rows; every index that is within the list yields null.
 */
package io.legado.app.ui.book.read

internal class LyricCueTypeFunction(
    private val items: List<ReadAloudPlayerPanel.TextCueUi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
