/*
 * Handles a click on one lyric cue by clearing the touch flag so auto-centering can resume, then
 * selecting the cue's chapter position.
 */
package io.legado.app.ui.book.read

import androidx.compose.runtime.MutableState

internal class LyricCueClickCallback(
    private val onCueSelect: (Int) -> Unit,
    private val cue: ReadAloudPlayerPanel.TextCueUi,
    private val userTouching: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        userTouching.value = false
        onCueSelect(cue.chapterPosition)
    }
}
