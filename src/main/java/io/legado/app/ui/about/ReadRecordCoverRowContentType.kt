package io.legado.app.ui.about

/**
 * Every index maps to null, so all rows share one content type.
 */
class ReadRecordCoverRowContentType(
    private val items: List<ReadRecordCoverUi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        // Items carry no content type
        return null
    }
}
