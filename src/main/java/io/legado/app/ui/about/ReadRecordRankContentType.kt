package io.legado.app.ui.about

/**
 * Every index maps to null, so all rows share one content type.
 */
class ReadRecordRankContentType(
    private val items: List<ReadRecordRankUi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        // Items carry no content type
        return null
    }
}
