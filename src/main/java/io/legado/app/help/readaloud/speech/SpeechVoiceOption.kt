package io.legado.app.help.readaloud.speech

/**
 * One voice of an engine as the pickers list it: [toneID] names it to the engine, blank for the
 * engine's own voice ([explicitSpeaker] false); [groupName] is the group it is listed under.
 */
data class SpeechVoiceOption(
    val engineType: String,
    val engineValue: String,
    val toneID: String,
    val speakerName: String,
    val groupName: String,
    val explicitSpeaker: Boolean,
) {
    fun toRoute(emotion: SpeechEmotion) = SpeechRoute(engineType, engineValue, toneID, emotion.value)
}
