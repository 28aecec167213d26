package io.legado.app.help.character

import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.help.book.characterBookKey

/**
 * Characters were once stored under the book's URL; they now stay with the book's character key
 * (name and author), so that a change of source keeps them.
 */
object BookCharacterIdentityMigrator {

    /** The book's character key, after moving the characters still stored under its URL to it. */
    fun migrate(book: Book?): String {
        book ?: return ""
        val key = book.characterBookKey()
        appDb.bookCharacterDao.characters(book.bookUrl).forEach {
            appDb.bookCharacterDao.updateCharacter(it.copy(bookUrl = key))
        }
        return key
    }
}
