/*
 * Back-press callback that reads the latest onBack lambda from a State at press time, so an
 * updated handler applies without registering again.
 */
package io.legado.app.ui.book.read

import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.State

internal class PlayerBackCallback(
    enabled: Boolean,
    private val currentOnBack: State<() -> Unit>,
) : OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() {
        currentOnBack.value.invoke()
    }
}
