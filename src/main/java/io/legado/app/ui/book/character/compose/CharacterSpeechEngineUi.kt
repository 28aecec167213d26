package io.legado.app.ui.book.character.compose

import io.legado.app.help.readaloud.speech.SpeechVoiceEngineGroup

/** A speech engine as the character editor's voice picker lists it. */
data class CharacterSpeechEngineUi(val group: SpeechVoiceEngineGroup)
