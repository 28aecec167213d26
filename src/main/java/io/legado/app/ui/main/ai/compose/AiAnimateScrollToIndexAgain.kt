/*
 * Holds a list state and a target index, and invoking it suspends while the list animates to that
 * item.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.foundation.lazy.LazyListState

private class AiAnimateScrollToIndexAgain(
    private val listState: LazyListState,
    private val target: Int,
) {
    suspend operator fun invoke() {
        listState.animateScrollToItem(target)
    }
}
