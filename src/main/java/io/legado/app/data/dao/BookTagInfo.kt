package io.legado.app.data.dao

/**
 * A book with its raw customTag text, for the tag screens.
 */
data class BookTagInfo(
    val bookUrl: String,
    val name: String,
    val author: String,
    val customTag: String?,
)
