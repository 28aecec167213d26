package io.legado.app.ui.book.read.config

import io.legado.app.data.entities.HttpTTS
import io.legado.app.help.readaloud.speech.SpeechRoute
import io.legado.app.help.readaloud.speech.SpeechVoiceEngineGroup

/** What the speech-engine chooser's rows and buttons do. */
interface SpeakEngineDialogActions {
    fun selectGroup(group: SpeechVoiceEngineGroup)
    fun openSpeakerPicker(group: SpeechVoiceEngineGroup)
    fun closeSpeakerPicker()
    fun openEngineDetail(group: SpeechVoiceEngineGroup)
    fun selectRoute(route: SpeechRoute)
    fun login(group: SpeechVoiceEngineGroup)
    fun addHttpTts()
    fun editHttpTts(httpTts: HttpTTS)
    fun deleteHttpTts(httpTts: HttpTTS)
    fun configHttpTts(httpTts: HttpTTS)
    fun exportHttpTts(httpTts: HttpTTS)
    fun exportAll()
    fun clearCache()
    fun close()
}
