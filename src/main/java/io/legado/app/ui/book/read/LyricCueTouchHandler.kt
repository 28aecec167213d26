/*
 * Pointer input handler that runs lyricCueTouchTracker inside awaitPointerEventScope, so
 * userTouching follows whether any pointer is pressed for as long as the block runs.
 */
package io.legado.app.ui.book.read

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class LyricCueTouchHandler(
    private val userTouching: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend operator fun PointerInputScope.invoke() {
        awaitPointerEventScope(lyricCueTouchTracker(userTouching))
    }
}
