/*
 * Copies stored capsule coordinates into the drag offset states unless a drag is in progress.
 */
package io.legado.app.ui.book.read

import androidx.compose.runtime.MutableState

/**
 * 胶囊拖拽偏移量同步。
 *
 * 外部定位状态变化时，更新内部拖拽偏移量，但拖拽进行中跳过。
 */
internal fun syncCapsuleOffset(
    capsulePosition: CapsulePositionState,
    dragging: MutableState<Boolean>,
    baseOffsetX: MutableState<Float>,
    baseOffsetY: MutableState<Float>,
) {
    if (dragging.value) return
    // A null coordinate keeps that axis's current offset.
    capsulePosition.x?.let { baseOffsetX.value = it }
    capsulePosition.y?.let { baseOffsetY.value = it }
}
