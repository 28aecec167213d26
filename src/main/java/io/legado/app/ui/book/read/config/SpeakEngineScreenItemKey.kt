/*
 * Generic index-to-key adapter that applies key to the item at each index.
 */
package io.legado.app.ui.book.read.config

private fun <T> SpeakEngineScreenItemKey(
    key: (T) -> Any,
    items: List<T>,
): (Int) -> Any = { index -> key(items[index]) }
