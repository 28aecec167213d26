/*
 * Saves a renamed copy with a new updatedAt. The name is trimmed, and a blank name keeps the old
 * one.
 */
package io.legado.app.help.config

internal suspend fun renameCoverCollection(
    collection: CoverCollectionManager.Collection,
    name: String
): CoverCollectionManager.Collection {
    return CoverCollectionManager.update(
        collection.copy(
            name = name.trim().ifBlank { collection.name },
            updatedAt = System.currentTimeMillis()
        )
    )
}
