/*
 * Turns pointer drags into a capsule position, writing offsets into the shared baseOffsetX and
 * baseOffsetY states and reporting settled positions through onPositionChange. A drag starts from
 * the latest clamped X and displayed Y. Each drag delta moves the offsets within minX..maxX and
 * minY..maxY. On release, X snaps to whichever side the capsule centre falls on. The dragging
 * state is true from drag start until end or cancel.
 */
package io.legado.app.ui.book.read

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 胶囊拖拽手势处理器。
 *
 * 拖拽松手后自动贴左/右边距吸附，按胶囊中心位置判断左右。
 * 吸附主轴是 X 轴；Y 轴也需要钳位到 minY..maxY。
 */
class CapsuleDragHandler(
    private val onPositionChange: (Float, Float) -> Unit,
    private val latestClampedBaseX: State<Float>,
    private val baseOffsetX: MutableState<Float>,
    private val latestDisplayOffsetY: State<Float>,
    private val baseOffsetY: MutableState<Float>,
    private val dragging: MutableState<Boolean>,
    private val capsuleWidthPx: Float,
    private val widthPx: Float,
    private val minX: Float,
    private val maxX: Float,
    private val minY: Float,
    private val maxY: Float,
) : PointerInputEventHandler {

    /**
     * Position callbacks fire only at drag start, end and cancel, while onDrag updates the offset
     * states alone, so outside code sees intermediate positions only through those states.
     */
    override suspend fun PointerInputScope.invoke() {
        // Snap example: with widthPx 1080 and capsuleWidthPx 200, a release at X 400 gives a
        // centre of 500, below the midline 540, so X becomes minX. X 440 gives a centre of exactly
        // 540 and snaps to maxX, since ties go right. Cancel only clamps, so the capsule can stay
        // away from an edge.
        detectDragGestures(
            onDragStart = {
                baseOffsetX.value = latestClampedBaseX.value
                baseOffsetY.value = latestDisplayOffsetY.value
                dragging.value = true
                // 拖拽开始时即把当前位置告知外部
                onPositionChange(baseOffsetX.value, baseOffsetY.value)
            },
            onDragEnd = {
                dragging.value = false
                // 按胶囊中心是否已越过屏幕中线吸附左/右
                val capsuleCenterX = baseOffsetX.value + capsuleWidthPx / 2f
                val onRight = capsuleCenterX >= widthPx / 2f
                val snappedX = if (onRight) maxX else minX
                baseOffsetX.value = snappedX
                val snappedY = baseOffsetY.value.coerceIn(minY, maxY)
                baseOffsetY.value = snappedY
                onPositionChange(snappedX, snappedY)
            },
            onDragCancel = {
                dragging.value = false
                // 取消时也夹紧
                val snappedX = baseOffsetX.value.coerceIn(minX, maxX)
                baseOffsetX.value = snappedX
                val snappedY = baseOffsetY.value.coerceIn(minY, maxY)
                baseOffsetY.value = snappedY
                onPositionChange(snappedX, snappedY)
            },
            onDrag = { change, dragAmount ->
                change.consume()
                // 实时夹紧 X、Y
                val newX = (baseOffsetX.value + dragAmount.x).coerceIn(minX, maxX)
                baseOffsetX.value = newX
                val newY = (baseOffsetY.value + dragAmount.y).coerceIn(minY, maxY)
                baseOffsetY.value = newY
            }
        )
    }
}
