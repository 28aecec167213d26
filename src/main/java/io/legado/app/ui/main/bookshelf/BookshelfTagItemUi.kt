/*
 * Immutable value pairing a tag name with an assigned count and visibility flag.
 */
package io.legado.app.ui.main.bookshelf

data class BookshelfTagItemUi(
    val name: String,
    val assignedCount: Int,
    val visible: Boolean,
)
