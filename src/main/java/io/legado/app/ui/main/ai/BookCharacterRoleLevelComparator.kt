/*
 * Sorts characters by roleLevel in descending order; characters with equal levels compare as zero.
 */
package io.legado.app.ui.main.ai

import io.legado.app.data.entities.BookCharacter

internal class BookCharacterRoleLevelComparator : Comparator<BookCharacter> {
    // Higher role level first
    override fun compare(a: BookCharacter, b: BookCharacter): Int =
        compareValues(b.roleLevel, a.roleLevel)
}
