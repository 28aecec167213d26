/*
 * Moves the scene list to the current segment. The first call, or a call after lastSceneTarget is
 * cleared, jumps there, and later short moves animate. Scrolls made here are marked in
 * programmaticScroll, so a user drag still in progress is left alone.
 */
package io.legado.app.ui.book.read

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import io.legado.app.help.config.AppConfig
import kotlin.math.abs

internal suspend fun scrollSceneToCurrent(listState: LazyListState,
            state: ReadAloudPlayerPanel.PlayerUiState,
        currentIndex: Int,
        currentScrollOffset: Int,
        programmaticScroll: MutableState<Boolean>,
        lastSceneTarget: MutableState<Int?>,
    ) {
        if (listState.isScrollInProgress && !programmaticScroll.value) return
        if (state.sceneSegments.isEmpty()) return
        val initialScroll = lastSceneTarget.value == null
        // Example: last target 3 and current 15 give a distance of 12, which is above 8, so the
        // list jumps.
        val distance = lastSceneTarget.value?.let { abs(it - currentIndex) } ?: 0
        try {
            programmaticScroll.value = true
            if (initialScroll) {
                listState.scrollToItem(currentIndex, currentScrollOffset)
            } else if (lastSceneTarget.value != currentIndex) {
                // Jump instead of animating in e-ink mode, in the background or over long distances
                if (AppConfig.isEInkMode || !state.foregroundActive || distance > 8) {
                    listState.scrollToItem(currentIndex, currentScrollOffset)
                } else {
                    listState.animateScrollToItem(currentIndex, currentScrollOffset)
                }
            }
        } finally {
            // This runs in finally so a cancelled scroll cannot leave user drags treated as
            // programmatic.
            programmaticScroll.value = false
        }
        // If the scroll throws or is cancelled, this line is skipped, so the next call retries.
        lastSceneTarget.value = currentIndex
    }
