/*
 * Returns a callback that forwards each SpeechRoute it receives to selectRoute.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.help.readaloud.speech.SpeechRoute

internal fun SelectRouteAction(
    actions: SpeakEngineDialogActions,
): (SpeechRoute) -> Unit = {
    actions.selectRoute(it)
}
