/*
 * Returns a callback that receives the group only when called and passes it to login.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.help.readaloud.speech.SpeechVoiceEngineGroup

private fun LoginGroupAction(
    actions: SpeakEngineDialogActions,
): (SpeechVoiceEngineGroup) -> Unit = {
    actions.login(it)
}
