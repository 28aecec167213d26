/*
 * Maps a list index to that item's key by applying the given key function to items[index].
 */
package io.legado.app.ui.book.character.compose

private class CharacterItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
