/*
 * Forwards every system back press, from construction on while enabled, to whatever lambda the
 * Compose state holds at that moment.
 */
package io.legado.app.ui.book.character.compose

import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.State

internal class CharacterBackHandlerCallback(
    private val currentOnBack: State<(() -> Unit)>
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        currentOnBack.value.invoke()
    }
}
