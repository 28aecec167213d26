/*
 * Turns a per-option content-type function into an index-based one over the captured items list.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.help.readaloud.speech.SpeechVoiceOption

private fun EngineDetailItemContentType(
    contentType: (SpeechVoiceOption) -> Any?,
    items: List<SpeechVoiceOption>,
): (Int) -> Any? = { index -> contentType(items[index]) }
