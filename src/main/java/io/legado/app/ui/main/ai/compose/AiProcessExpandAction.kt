/*
 * Bumps an integer signal on each expansion, then scrolls to index 0 if the list has items and is
 * stuck to the bottom.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AiProcessExpandAction(
    private val coroutineScope: CoroutineScope,
    private val processExpandSignalDelegate: MutableState<Int>,
    private val displayItems: List<AiChatUiItem>,
    private val listState: LazyListState,
    private val stickToBottomDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Incrementing gives every call a new value, so observers react even to repeated
        // expansions.
        processExpandSignalDelegate.value = processExpandSignalDelegate.value + 1
        coroutineScope.launch {
            // Both conditions are read when the coroutine runs, not when invoke is called.
            if (displayItems.isNotEmpty() && stickToBottomDelegate.value) {
                listState.scrollToItem(0)
            }
        }
    }
}
