/*
 * Display data for one speaker source group: its key, title, subtitle and voice options.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.help.readaloud.speech.SpeechVoiceOption

internal data class SpeakerSourceGroupUi(
    val key: String,
    val title: String,
    val subtitle: String,
    val options: List<SpeechVoiceOption>
)
