/*
 * Maps a list index to the key of the fetched model id there.
 */
package io.legado.app.ui.config

class FetchedModelSelectorKeyAt(
    private val key: (String) -> Any,
    private val items: List<String>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
