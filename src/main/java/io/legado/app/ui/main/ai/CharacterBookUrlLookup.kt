package io.legado.app.ui.main.ai

import io.legado.app.data.appDb
import io.legado.app.help.book.characterBookKey

internal class CharacterBookUrlLookup(
    private val config: AiChatCompanionConfig
) {
    // Url of the first book whose character key matches the companion, or "" if none
    suspend fun run(): String {
        // Loads every book and filters in memory; with duplicate keys, the first one returned
        // wins.
        return appDb.bookDao.getAll().firstOrNull { it.characterBookKey() == config.bookKey }?.bookUrl.orEmpty()
    }
}
