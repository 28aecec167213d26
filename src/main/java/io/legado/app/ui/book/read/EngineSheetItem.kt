/*
 * Draws the engine row at a lazy list position, using the shared colors and row shape.
 */
package io.legado.app.ui.book.read

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class EngineSheetItem(
    private val items: List<ReadAloudPlayerPanel.TtsEngineUi>,
    private val colors: PlayerColors,
    private val actionShape: RoundedCornerShape,
    private val pickerGroupKey: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val engine = items[index]
        EngineRow(
            engine = engine,
            colors = colors,
            shape = actionShape,
            onClick = remember(pickerGroupKey, engine) { { pickerGroupKey.value = engine.key } },
        )
    }
}
