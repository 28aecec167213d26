package io.legado.app.ui.main.ai.compose

// Maps a list index to the key of the item at that index
internal class WebResultKeyLookup(
    private val key: (AiWebResultUi) -> Any,
    private val items: List<AiWebResultUi>
) : (Int) -> Any {
    /**
     * Keys must be unique across items, because the lazy list rejects duplicate keys.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
