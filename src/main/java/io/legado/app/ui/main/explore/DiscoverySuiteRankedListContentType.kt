package io.legado.app.ui.main.explore

/**
 * Gives null for every valid index, but an index outside items still throws.
 */
internal class DiscoverySuiteRankedListContentType(
    private val items: List<DiscoverySuiteWidgetTarget>,
) : (Int) -> Any? {
    // Targets share no content type; the item is only looked up.
    override fun invoke(index: Int): Any? = items[index].let { null }
}
