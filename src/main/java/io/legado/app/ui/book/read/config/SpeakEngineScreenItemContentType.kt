/*
 * Generic index-to-content-type adapter that applies contentType to the item at each index.
 */
package io.legado.app.ui.book.read.config

private fun <T> SpeakEngineScreenItemContentType(
    contentType: (T) -> Any?,
    items: List<T>,
): (Int) -> Any? = { index -> contentType(items[index]) }
