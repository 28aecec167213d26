/*
 * Renders one group card in a lazy list. The group at the given index is paired with its speaker
 * items and passed, together with the shared colors and actions, to SpeakerGroupCard.
 */
package io.legado.app.ui.book.read.config

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import io.legado.app.data.entities.ReadAloudSpeakerGroup
import io.legado.app.data.entities.ReadAloudSpeakerGroupItem

internal class SpeakerGroupItemContent(
    private val items: List<ReadAloudSpeakerGroup>,
    private val speakerItems: List<ReadAloudSpeakerGroupItem>,
    private val colors: SpeakerManageColors,
    private val actions: SpeakerGroupManageActions
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val group = items[index]
        // Scans every speaker item on each call and keeps those whose groupId equals this group's
        // id, so a group with no items gets an empty list.
        val groupItems = speakerItems.filter { it.groupId == group.id }
        SpeakerGroupCard(group, groupItems, colors, actions)
    }

}
