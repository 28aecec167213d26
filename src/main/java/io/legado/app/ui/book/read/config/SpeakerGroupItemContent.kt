package io.legado.app.ui.book.read.config

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import io.legado.app.data.entities.ReadAloudSpeakerGroup
import io.legado.app.data.entities.ReadAloudSpeakerGroupItem

internal class SpeakerGroupItemContent(
    private val items: List<ReadAloudSpeakerGroup>,
    private val speakerItems: List<ReadAloudSpeakerGroupItem>,
    private val colors: SpeakerManageColors,
    private val actions: SpeakerGroupManageActions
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
        // The body runs unless the flags show nothing changed. Otherwise skipToGroupEnd keeps the
        // earlier output.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // The index must be inside items, or this throws.
            val group = items[index]
            composer.startReplaceGroup(1420466550)
            sourceInformation(composer, "CN(group)*495@19490L261:SpeakerGroupManageDialog.kt#6ztod6")
            // A group with no matching speakers gets an empty list. This scans every speaker item
            // for every group shown.
            val groupItems = speakerItems.filter { it.groupId == group.id }
            SpeakerGroupCard(group, groupItems, colors, actions, composer, 0)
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
