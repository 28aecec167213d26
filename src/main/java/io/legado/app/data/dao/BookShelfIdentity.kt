package io.legado.app.data.dao

/**
 * What tells whether a book is on the shelf: its name, author and URL, and whether it is only
 * being read (not kept on the shelf).
 */
data class BookShelfIdentity(
    val bookUrl: String,
    val name: String,
    val author: String,
    val isNotShelf: Boolean,
)
