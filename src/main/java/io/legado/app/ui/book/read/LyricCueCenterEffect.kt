/*
 * Scrolls the lyric list so the current cue is centered, but skips this while the user is touching
 * or dragging the list. programmaticScroll marks scrolls started here so they are not taken for
 * user scrolling. lastCenteredTarget records the index that was last centered.
 */
package io.legado.app.ui.book.read

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import io.legado.app.help.config.AppConfig
import kotlinx.coroutines.CoroutineScope

/**
 * Centers the current cue unless the user is touching or scrolling the list.
 * Only animates after the first centering.
 */
internal class LyricCueCenterEffect(
    private val listState: LazyListState,
    private val cues: List<ReadAloudPlayerPanel.TextCueUi>,
    private val currentIndex: Int,
    private val state: ReadAloudPlayerPanel.PlayerUiState,
    private val programmaticScroll: MutableState<Boolean>,
    private val userTouching: MutableState<Boolean>,
    private val lastCenteredTarget: MutableState<Int?>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // A scroll flagged as programmatic is this effect's own, so only other scrolling counts as
        // the user scrolling.
        val textScrolling = listState.isScrollInProgress && !programmaticScroll.value
        if (userTouching.value || textScrolling || cues.isEmpty()) return
        // The first centering, while lastCenteredTarget is null, jumps without animation. E-ink
        // mode and an inactive foreground also skip animation.
        val shouldAnimate =
            lastCenteredTarget.value != null && !AppConfig.isEInkMode && state.foregroundActive
        // The finally block clears the flag even if centering throws or the coroutine is
        // cancelled; otherwise later user scrolls would be ignored.
        try {
            programmaticScroll.value = true
            centerCue(cues, listState, currentIndex, shouldAnimate)
        } finally {
            programmaticScroll.value = false
        }
        // This is only reached when centering finishes without an exception.
        lastCenteredTarget.value = currentIndex
    }
}
