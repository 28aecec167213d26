package io.legado.app.ui.book.read.config

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import io.legado.app.help.readaloud.speech.SpeechVoiceOption

internal class SpeakerOptionItemContent(
    private val items: List<SpeechVoiceOption>,
    private val existingKeys: Set<String>,
    private val colors: SpeakerManageColors,
    private val selectedKeys: MutableState<Set<String>>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Change flags for scope and index decide whether the item can be skipped
        var dirty = changed
        if ((changed and 6) == 0) {
            // If the caller left the scope bits unset, compare scope now: 4 means changed, 2 means
            // unchanged.
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            // The same for index: 32 means changed, 16 means unchanged.
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            val option = items[index]
            composer.startReplaceGroup(-1733366173)
            sourceInformation(
                composer,
                "CN(option)*808@34233L252,803@33940L545:SpeakerGroupManageDialog.kt#6ztod6"
            )
            // Options whose engine type, value, tone ID and fallback name all match build the same
            // key. This key is how existing and selected entries are found.
            val key = speakerItemKey(
                engineType = option.engineType,
                engineValue = option.engineValue,
                speakerID = option.toneID,
                fallbackName = option.speakerName
            )
            val exists = existingKeys.contains(key)
            // Reading selectedKeys.value here makes the row recompose when the selection changes.
            val selected = selectedKeys.value.contains(key)
            sourceInformationMarkerStart(
                composer,
                2022312552,
                "CC(remember):SpeakerGroupManageDialog.kt#9igjgp"
            )
            // The toggle captures all four values, so a change in any of them must replace it.
            // Otherwise taps would act on a stale selection.
            val invalid = composer.changed(exists) or composer.changed(selectedKeys) or
                    composer.changed(selected) or composer.changed(key)
            var remembered = composer.rememberedValue()
            // Composer.Empty means nothing has been remembered yet, as on the first composition.
            if (invalid || remembered === Composer.Empty) {
                remembered = SpeakerMultiSelectToggle(exists, selected, key, selectedKeys)
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onToggle = remembered as () -> Unit
            sourceInformationMarkerEnd(composer)
            SpeakerOptionSelectRow(option, selected, exists, colors, onToggle, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            // Returning here keeps the group from also being skipped.
            return
        }
        composer.skipToGroupEnd()
    }

}
