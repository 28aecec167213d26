package io.legado.app.help.readaloud.speech

/** The way a voice speaks, handed on in its route ([value] blank: the voice's own). */
enum class SpeechEmotion(val value: String) {
    NEUTRAL(""),
}
