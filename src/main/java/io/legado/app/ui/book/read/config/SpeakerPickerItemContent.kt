/*
 * Draws one speaker-picker row for a list index. The item at that index is treated as a
 * SpeechVoiceOption and marked selected by checking it against currentRoute. Tapping the row
 * passes that option's route, built with selectedEmotion, to onRouteSelected.
 */
package io.legado.app.ui.book.read.config

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import io.legado.app.help.readaloud.speech.SpeechEmotion
import io.legado.app.help.readaloud.speech.SpeechRoute
import io.legado.app.help.readaloud.speech.SpeechVoiceEngineGroup
import io.legado.app.help.readaloud.speech.SpeechVoiceOption

internal class SpeakerPickerItemContent(
    private val items: List<Any>,
    private val currentRoute: SpeechRoute,
    private val colors: SpeechVoicePickerColors,
    private val onRouteSelected: (SpeechRoute) -> Unit,
    private val selectedEmotion: SpeechEmotion,
    private val group: SpeechVoiceEngineGroup
) {
    @Composable
    fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val speaker = items[index] as SpeechVoiceOption
        // Joins the non-blank values among groupName and toneID with " · ", and falls back to the
        // group title when both are blank. For example, groupName "A" with a blank toneID gives
        // "A".
        val subtitle = listOf(
            speaker.groupName,
            speaker.toneID
        ).filter { it.isNotBlank() }
            .joinToString(" · ")
            .ifBlank { group.title }
        val selected = routeMatchesOption(currentRoute, speaker)
        // The action label depends on whether the option names an explicit speaker.
        val action = if (speaker.explicitSpeaker) "选择" else "默认"
        PickerRow(
            title = speaker.speakerName,
            subtitle = subtitle,
            selected = selected,
            colors = colors,
            actionText = action,
            onClick = { onRouteSelected(speaker.toRoute(selectedEmotion)) }
        )
    }
}
