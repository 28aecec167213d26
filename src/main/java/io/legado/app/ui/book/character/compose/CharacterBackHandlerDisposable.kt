/*
 * Ends a Compose disposable effect by detaching its back-press callback, so later back presses no
 * longer reach it.
 */
package io.legado.app.ui.book.character.compose

import androidx.compose.runtime.DisposableEffectResult

internal class CharacterBackHandlerDisposable(
    private val callback: CharacterBackHandlerCallback
) : DisposableEffectResult {
    override fun dispose() {
        callback.remove()
    }
}
