/*
 * Snaps a dragged capsule to whichever horizontal edge its center is nearer and clamps its
 * vertical offset into range. Both offsets are written back before onPositionChange receives the
 * final pair.
 */
package io.legado.app.ui.book.read

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Snaps the capsule to the nearest horizontal edge and keeps it vertically in bounds. */
internal class CapsuleSnapEffect(
    private val capsuleWidthPx: Float,
    private val widthPx: Float,
    private val minX: Float,
    private val maxX: Float,
    private val minY: Float,
    private val maxY: Float,
    private val onPositionChange: (Float, Float) -> Unit,
    private val baseOffsetX: MutableState<Float>,
    private val baseOffsetY: MutableState<Float>,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // The capsule's center is compared with the container's midpoint. For example, with
        // widthPx 1000 and capsuleWidthPx 100, an offset of 380 puts the center at 430, which is
        // below 500, so the capsule snaps to minX.
        baseOffsetX.value =
            if (baseOffsetX.value + capsuleWidthPx / 2f < widthPx / 2f) {
                minX
            } else {
                maxX
            }
        baseOffsetY.value = baseOffsetY.value.coerceIn(minY, maxY)
        onPositionChange(baseOffsetX.value, baseOffsetY.value)
    }
}
