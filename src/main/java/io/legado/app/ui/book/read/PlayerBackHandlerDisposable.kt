/*
 * Effect disposal result that detaches the player back callback from the dispatchers it was added
 * to.
 */
package io.legado.app.ui.book.read

import androidx.compose.runtime.DisposableEffectResult

internal class PlayerBackHandlerDisposable(
    private val callback: PlayerBackCallback,
) : DisposableEffectResult {
    override fun dispose() {
        callback.remove()
    }
}
