/*
 * Hides the sheet when any tap lands on the area this handler is attached to, by setting the
 * shared sheetVisible state to false.
 */
package io.legado.app.ui.book.read

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 面板点击外部消除手势处理器。
 */
class SheetDismissGestures(
    private val sheetVisible: MutableState<Boolean>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { sheetVisible.value = false }
        )
    }
}
