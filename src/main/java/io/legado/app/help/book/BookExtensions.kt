package io.legado.app.help.book

import io.legado.app.constant.BookType
import io.legado.app.data.entities.Book

/** Clears the flags [types] from the book's type. */
fun Book.removeType(vararg types: Int) {
    types.forEach { type = type and it.inv() }
}

val Book.isAudio: Boolean get() = type and BookType.audio > 0

val Book.isImage: Boolean get() = type and BookType.image > 0
