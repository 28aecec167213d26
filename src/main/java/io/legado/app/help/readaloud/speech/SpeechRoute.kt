package io.legado.app.help.readaloud.speech

/**
 * The voice that speaks a cue: the engine ([engineType] "http" with the HTTP TTS id as
 * [engineValue], or "system" with the system TTS engine's package, blank for its default) and the
 * engine's speaker ([toneID], blank for the engine's own) with its [emotion] (blank for none).
 */
data class SpeechRoute(
    val engineType: String,
    val engineValue: String = "",
    val toneID: String = "",
    val emotion: String = "",
) {
    companion object {
        const val TYPE_HTTP = "http"
        const val TYPE_SYSTEM = "system"
    }
}
