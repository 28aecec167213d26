/*
 * Renders one row of the chat lazy list. invoke looks up the entry at index in items and passes it
 * to AiMessageRow along with the shared style, avatar, width limit and screen actions. Its two row
 * callbacks are built from state the screen owns: the tool preview setter writes into
 * toolPreviewPayloadState, and the expand action works with the coroutine scope, display items,
 * list state, expand signal and stick-to-bottom flag.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp

import io.legado.app.ui.main.ai.AiChatCompanionConfig

import kotlinx.coroutines.CoroutineScope

internal class AiChatMessageItemContent(
    private val items: List<AiChatUiItem>,
    private val currentCompanion: AiChatCompanionConfig?,
    private val userAvatar: String,
    private val style: AiComposeStyle,
    private val messageBubbleMaxWidth: Dp,
    private val actions: AiChatScreenActions,
    private val coroutineScope: CoroutineScope,
    private val displayItems: List<AiChatUiItem>,
    private val stickToBottomState: MutableState<Boolean>,
    private val listState: LazyListState,
    private val toolPreviewPayloadState: MutableState<AiToolDisplayPayload?>,
    private val processExpandSignalState: MutableState<Int>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // items[index] throws for an index outside items, so the list this row belongs to must be
        // sized from the same items list.
        AiMessageRow(
            item = items[index],
            currentCompanion = currentCompanion,
            userAvatar = userAvatar,
            style = style,
            messageBubbleMaxWidth = messageBubbleMaxWidth,
            onSpeakMessage = actions.onSpeakMessage,
            onOpenProcessToolPreview = remember { AiToolPreviewSetter(toolPreviewPayloadState) },
            onRequestSmartScroll = remember(coroutineScope, displayItems, stickToBottomState, listState) {
                // Remembered on these four inputs, so a new list, scroll state, scope or flag
                // object rebuilds the action.
                AiProcessExpandAction(
                    coroutineScope = coroutineScope,
                    processExpandSignalDelegate = processExpandSignalState,
                    displayItems = displayItems,
                    listState = listState,
                    stickToBottomDelegate = stickToBottomState
                )
            },
            actions = actions
        )
    }
}
