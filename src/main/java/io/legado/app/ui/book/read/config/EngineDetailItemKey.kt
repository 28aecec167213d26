/*
 * Adapts a per-option key function into an index-based key lambda over the captured items.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.help.readaloud.speech.SpeechVoiceOption

private fun EngineDetailItemKey(
    key: (SpeechVoiceOption) -> Any,
    items: List<SpeechVoiceOption>,
): (Int) -> Any = { index -> key(items[index]) }
