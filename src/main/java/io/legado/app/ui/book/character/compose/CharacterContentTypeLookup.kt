/*
 * Maps a list index to that item's content type by applying the given function to items[index].
 */
package io.legado.app.ui.book.character.compose

private class CharacterContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
