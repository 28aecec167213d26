/*
 * Nulls the last scene target so the next scrollSceneToCurrent call jumps straight to its item.
 */
package io.legado.app.ui.book.read

import androidx.compose.runtime.MutableState

private suspend fun resetSceneLastTarget(lastSceneTarget: MutableState<Int?>) {
            lastSceneTarget.value = null
        }
