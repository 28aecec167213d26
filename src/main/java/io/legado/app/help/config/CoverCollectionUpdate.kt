package io.legado.app.help.config

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoverCollectionManager.updateCollection(
    collection: CoverCollectionManager.Collection
): CoverCollectionManager.Collection = withContext(Dispatchers.IO) {
    val index = loadIndex(collection.isNight).toMutableList()
    // Replace the entry with the same id, or append it when it is new
    val slot = index.indexOfFirst { it.id == collection.id }
    // Only the first entry with a matching id is replaced; any later duplicates stay unchanged.
    if (slot >= 0) index[slot] = collection else index += collection
    saveIndex(collection.isNight, index)
    collection
}
