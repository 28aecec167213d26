/*
 * Copies the draft fields onto the edited character and writes it to the database, but refuses
 * when another character in the same book already has the name. Before the write, text fields are
 * trimmed, gender is normalized and age is merged into the attributes. It returns false only for a
 * duplicate name.
 */
package io.legado.app.ui.book.character

import io.legado.app.data.appDb
import io.legado.app.data.entities.BookCharacter
import io.legado.app.help.character.BookCharacterProfileMeta

internal suspend fun BookCharacterEditActivity.saveCharacter(name: String, now: Long): Boolean {
    // 同一本书中已有其他同名角色时不保存
    val duplicate = appDb.bookCharacterDao.getCharacter(
        characterBookKey,
        name
    )?.takeIf { it.id != character.id }
    // A match with the character's own id is not a duplicate, so saving under its current name
    // still succeeds.
    if (duplicate != null) return false
    // Role level is clamped to 0..2. A new character's non-positive sortOrder goes after the book's highest one,
    // so max 4 gives 5 and an empty book gives 0.
    val saved = character.copy(
        bookUrl = characterBookKey,
        name = name,
        avatar = draft.avatar.trim(),
        gender = BookCharacter.normalizeGender(draft.gender),
        identity = draft.identity.trim(),
        skills = draft.skills.trim(),
        attributes = BookCharacterProfileMeta.mergeAgeIntoAttributes(
            draft.age,
            draft.attributes
        ),
        appearance = draft.appearance.trim(),
        personality = draft.personality.trim(),
        biography = draft.biography.trim(),
        speechRouteJson = draft.speechRouteJson.trim(),
        roleLevel = draft.roleLevel.coerceIn(0, 2),
        sortOrder = character.sortOrder.takeIf { it > 0 || character.id > 0L }
            ?: ((appDb.bookCharacterDao.maxCharacterOrder(characterBookKey) ?: -1) + 1),
        createdAt = character.createdAt.takeIf { it > 0L } ?: now,
        updatedAt = now
    )
    // A positive id means the row already exists and is updated; otherwise the character is
    // inserted as new.
    if (saved.id > 0L) {
        appDb.bookCharacterDao.updateCharacter(saved)
    } else {
        appDb.bookCharacterDao.insertCharacter(saved)
    }
    return true
}
