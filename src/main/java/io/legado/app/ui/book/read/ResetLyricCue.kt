/*
 * Clears the touch flag and drops the last centered target in the caller's state.
 */
package io.legado.app.ui.book.read

import androidx.compose.runtime.MutableState

private suspend fun resetLyricCue(
    userTouching: MutableState<Boolean>,
    lastCenteredTarget: MutableState<Int?>,
) {
    userTouching.value = false
    lastCenteredTarget.value = null
}
