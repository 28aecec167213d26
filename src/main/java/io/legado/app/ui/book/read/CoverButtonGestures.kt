/*
 * Maps taps on the cover button to onExpand and long presses to the optional onCoverLongPress.
 */
package io.legado.app.ui.book.read

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 封面按钮手势处理器，实现长按/点击手势。
 */
class CoverButtonGestures(
    private val onCoverLongPress: (() -> Unit)?,
    private val onExpand: () -> Unit,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // A long-press lambda is always passed, so a long press never also counts as a tap, even
        // when onCoverLongPress is null and nothing happens.
        detectTapGestures(
            onLongPress = { _: Offset -> onCoverLongPress?.invoke() },
            onTap = { _: Offset -> onExpand() }
        )
    }
}
