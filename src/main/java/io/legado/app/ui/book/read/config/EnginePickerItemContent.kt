/*
 * Draws one engine-picker row for a list index. The item at that index is treated as a
 * SpeechVoiceEngineGroup and marked selected by checking it against currentRoute. Tapping the row
 * passes that group to onGroupClick.
 */
package io.legado.app.ui.book.read.config

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import io.legado.app.help.readaloud.speech.SpeechRoute
import io.legado.app.help.readaloud.speech.SpeechVoiceEngineGroup

internal class EnginePickerItemContent(
    private val items: List<Any>,
    private val currentRoute: SpeechRoute,
    private val colors: SpeechVoicePickerColors,
    private val onGroupClick: (SpeechVoiceEngineGroup) -> Unit
) {
    @Composable
    fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // A non-group item at this index fails the cast with ClassCastException.
        val group = items[index] as SpeechVoiceEngineGroup
        val selected = routeMatchesGroup(currentRoute, group)
        PickerRow(
            title = group.title,
            subtitle = group.subtitle,
            selected = selected,
            colors = colors,
            actionText = "发言人",
            onClick = { onGroupClick(group) }
        )
    }
}
