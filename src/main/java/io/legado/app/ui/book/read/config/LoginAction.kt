/*
 * Binds one engine group to login and returns a no-argument callback for that group.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.help.readaloud.speech.SpeechVoiceEngineGroup

internal fun LoginAction(
    actions: SpeakEngineDialogActions,
    group: SpeechVoiceEngineGroup,
): () -> Unit = {
    actions.login(group)
}
