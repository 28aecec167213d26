/*
 * Immutable value holding one group's id, name, its books and tag entries.
 */
package io.legado.app.ui.main.bookshelf

import io.legado.app.data.dao.BookTagInfo

data class BookshelfTagGroupUi(
    val groupId: Long,
    val groupName: String,
    val books: List<BookTagInfo>,
    val tags: List<BookshelfTagItemUi>,
)
