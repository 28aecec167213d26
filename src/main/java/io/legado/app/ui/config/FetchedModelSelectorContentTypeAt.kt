/*
 * Maps a list index to the content type of the fetched model id stored there.
 */
package io.legado.app.ui.config

class FetchedModelSelectorContentTypeAt(
    private val contentType: (String) -> Any?,
    private val items: List<String>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
