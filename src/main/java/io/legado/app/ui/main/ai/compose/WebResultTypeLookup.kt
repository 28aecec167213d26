package io.legado.app.ui.main.ai.compose

// Maps a list index to the content type of the item at that index
internal class WebResultTypeLookup(
    private val contentType: (AiWebResultUi) -> Any?,
    private val items: List<AiWebResultUi>
) : (Int) -> Any? {
    /**
     * The index must lie within items, since the lookup neither clamps nor catches.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
