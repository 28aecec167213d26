/*
 * Renders one row of a lazy lyric list. It looks up the cue at the given index, decides whether it
 * is the current cue, and passes it to LyricCueLine with a click callback that clears userTouching
 * and selects the cue.
 */
package io.legado.app.ui.book.read

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.style.TextAlign

internal class LyricCueItemContent(
    private val items: List<ReadAloudPlayerPanel.TextCueUi>,
    private val currentIndex: Int,
    private val colors: PlayerColors,
    private val compact: Boolean,
    private val currentMaxLines: Int,
    private val textAlign: TextAlign,
    private val animateTextChanges: Boolean,
    private val userTouching: MutableState<Boolean>,
    private val onCueSelect: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val cue = items[index]
        // cue.index counts one higher than currentIndex, so a cue with index 5 is current when
        // currentIndex is 4.
        val isCurrent = cue.index - 1 == currentIndex
        LyricCueLine(
            cue = cue,
            isCurrent = isCurrent,
            colors = colors,
            compact = compact,
            currentMaxLines = currentMaxLines,
            textAlign = textAlign,
            animateTextChanges = animateTextChanges,
            onClick = remember(userTouching, onCueSelect, cue) {
                // Keying remember on these inputs keeps the same callback instance across
                // recompositions until the touch state, the select handler or the cue changes.
                LyricCueClickCallback(onCueSelect, cue, userTouching)
            },
        )
    }
}
