package io.legado.app.help.book

import io.legado.app.data.entities.Book

/**
 * The key the book's characters are stored under: the book's name and author, so that they stay
 * with the book when it moves to another source.
 */
fun Book.characterBookKey(): String = "${name.trim()}|${author.trim()}"
