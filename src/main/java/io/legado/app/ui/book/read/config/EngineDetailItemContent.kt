/*
 * Builds a lazy-list item renderer that draws the option at each index with SpeakerOptionRow and
 * the given colors.
 */
package io.legado.app.ui.book.read.config

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import io.legado.app.help.readaloud.speech.SpeechVoiceOption

/**
 * The list is captured when the renderer is built, so each index must be below items.size or
 * items[index] throws.
 */
internal fun EngineDetailItemContent(
    items: List<SpeechVoiceOption>,
    colors: SpeakEngineColors,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val option = items[index]
    SpeakerOptionRow(option, colors)
}
