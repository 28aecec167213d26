/*
 * Binds a group to openSpeakerPicker, so the returned no-argument callback calls it with that
 * group.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.help.readaloud.speech.SpeechVoiceEngineGroup

internal fun OpenSpeakerPickerAction(
    actions: SpeakEngineDialogActions,
    group: SpeechVoiceEngineGroup,
): () -> Unit = {
    actions.openSpeakerPicker(group)
}
