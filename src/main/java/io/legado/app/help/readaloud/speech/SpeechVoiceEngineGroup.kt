package io.legado.app.help.readaloud.speech

/** One speech engine as the choosers list it: its [route] with no speaker chosen. */
data class SpeechVoiceEngineGroup(
    val id: String,
    val title: String,
    val subtitle: String,
    val loginUrl: String?,
    val route: SpeechRoute,
)
