/*
 * Renders one selectable speaker option row in a lazy list. It builds the option's key, checks
 * that key against the existing keys and the current selection, and wires a
 * SpeakerMultiSelectToggle in as the row's click handler.
 */
package io.legado.app.ui.book.read.config

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import io.legado.app.help.readaloud.speech.SpeechVoiceOption

internal class SpeakerOptionItemContent(
    private val items: List<SpeechVoiceOption>,
    private val existingKeys: Set<String>,
    private val colors: SpeakerManageColors,
    private val selectedKeys: MutableState<Set<String>>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val option = items[index]
        // Builds the key from engine type, engine value and tone ID, with the speaker name passed
        // as fallbackName. Both existingKeys and selectedKeys must use this same key form for the
        // lookups below to match.
        val key = speakerItemKey(
            engineType = option.engineType,
            engineValue = option.engineValue,
            speakerID = option.toneID,
            fallbackName = option.speakerName
        )
        val exists = existingKeys.contains(key)
        val selected = selectedKeys.value.contains(key)
        // The toggle captures exists and selected by value, so it is remembered against those
        // inputs and rebuilt whenever the selection flips.
        val onToggle = remember(exists, selectedKeys, selected, key) {
            SpeakerMultiSelectToggle(exists, selected, key, selectedKeys)
        }
        SpeakerOptionSelectRow(option, selected, exists, colors, onToggle)
    }

}
