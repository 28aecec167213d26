package io.legado.app.help.character

import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.help.book.characterBookKey

/**
 * The character key of a book (name and author, so its characters stay when it moves to another
 * source); characters stored under the book's URL move to that key.
 */
object BookCharacterIdentityMigrator {

    fun migrate(book: Book?): String {
        book ?: return ""
        val key = book.characterBookKey()
        appDb.bookCharacterDao.characters(book.bookUrl).forEach {
            if (appDb.bookCharacterDao.getCharacter(key, it.name) == null) {
                appDb.bookCharacterDao.updateCharacter(it.copy(bookUrl = key))
            }
        }
        return key
    }
}
