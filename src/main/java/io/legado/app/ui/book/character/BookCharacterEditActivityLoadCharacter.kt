/*
 * Loads the edited character, or makes a new one under the resolved book key when none is stored.
 */
package io.legado.app.ui.book.character

import io.legado.app.data.appDb
import io.legado.app.data.entities.BookCharacter
import io.legado.app.help.character.BookCharacterIdentityMigrator

internal suspend fun BookCharacterEditActivity.loadCharacter(): BookCharacter {
    val loaded = appDb.bookCharacterDao.getCharacter(characterId)
    // A non-blank key is kept; otherwise the stored character's key is used, or else the migrated
    // book key.
    val key = characterBookKey.ifBlank {
        loaded?.bookUrl ?: BookCharacterIdentityMigrator.migrate(appDb.bookDao.getBook(bookUrl))
    }
    characterBookKey = key
    return loaded ?: BookCharacter(bookUrl = key)
}
