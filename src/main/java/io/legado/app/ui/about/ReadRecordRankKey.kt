/*
 * Builds a lazy-list key from an index and the rank item there.
 */
package io.legado.app.ui.about

class ReadRecordRankKey(
    private val key: (Int, ReadRecordRankUi) -> Any,
    private val items: List<ReadRecordRankUi>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
