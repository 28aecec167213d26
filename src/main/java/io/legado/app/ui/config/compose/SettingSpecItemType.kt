package io.legado.app.ui.config.compose

// Every section shares the default (null) content type.
internal class SettingSpecItemType(
    private val items: List<SettingSectionSpec>
) : (Int) -> Any? {
    /**
     * Indexing still throws on an out-of-range index before returning null.
     */
    override fun invoke(index: Int): Any? = items[index].let { null }
}
