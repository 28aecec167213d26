/*
 * Fetches the characters of the book open in ReadBook from appDb by its character key.
 */
package io.legado.app.ui.book.read

import io.legado.app.data.appDb
import io.legado.app.data.entities.BookCharacter
import io.legado.app.help.book.characterBookKey
import io.legado.app.model.ReadBook

internal suspend fun roleSegmentEditDialogCharacters(): List<BookCharacter> {
    val key = ReadBook.book?.characterBookKey()
    // A missing book or blank key returns empty without querying.
    return if (key.isNullOrBlank()) {
        emptyList()
    } else {
        appDb.bookCharacterDao.characters(key)
    }
}
