package io.legado.app.data.entities

import androidx.room.Entity

/**
 * One entry of a book's table of contents; index is its position, url its key within the book.
 */
@Entity(tableName = "chapters", primaryKeys = ["url", "bookUrl"])
data class BookChapter(
    var url: String = "",
    var title: String = "",
    var isVolume: Boolean = false,
    var bookUrl: String = "",
    var index: Int = 0,
    var resourceUrl: String? = null,
)
