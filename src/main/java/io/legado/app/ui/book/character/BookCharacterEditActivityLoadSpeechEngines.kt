/*
 * Builds the speech engine choices for the character editor. Each voice group from the catalog,
 * built from the app context and all HTTP TTS entries, is wrapped as a UI item.
 */
package io.legado.app.ui.book.character

import io.legado.app.data.appDb
import io.legado.app.help.readaloud.speech.SpeechVoiceCatalogRepository
import io.legado.app.ui.book.character.compose.CharacterSpeechEngineUi

internal suspend fun BookCharacterEditActivity.loadSpeechEngines(): List<CharacterSpeechEngineUi> {
    return SpeechVoiceCatalogRepository
        .allGroups(
            applicationContext,
            appDb.httpTTSDao.all
        )
        .map { group -> CharacterSpeechEngineUi(group = group) }
}
