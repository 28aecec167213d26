package io.legado.app.ui.book.read

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/** Keeps [userTouching] in sync with whether any pointer is pressed. */
internal fun lyricCueTouchTracker(
    userTouching: MutableState<Boolean>,
): suspend AwaitPointerEventScope.() -> Unit = {
    while (true) {
        // Each event sets the flag again, so it clears once every pointer is lifted.
        val event = awaitPointerEvent()
        userTouching.value = event.changes.any { it.pressed }
    }
}
