/*
 * Recognizes horizontal swipes that drag the companion drawer. Each gesture follows only its first
 * pointer and adds up its movement until that passes touch slop. A clearly horizontal drag that
 * opens the drawer, or moves an open one, starts a controller drag, and each later move is
 * forwarded as a fraction of the drawer width. On release a started drag settles through endDrag.
 * A gesture that ends inside the slop calls cancelDrag, while a rejected direction leaves the
 * controller untouched.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import kotlinx.coroutines.CoroutineScope
import kotlin.math.abs

internal class AiDrawerGestureHandler(
    private val companionDrawerController: AiCompanionDrawerController,
    private val drawerWidthPx: Float,
    private val coroutineScope: CoroutineScope,
    private val drawerOpenDistancePx: Float
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // Passing requireUnconsumed = false lets the handler see presses that children have
            // already consumed.
            val down = awaitFirstDown(requireUnconsumed = false)
            val pointerId = down.id
            val touchSlop = viewConfiguration.touchSlop
            var totalDx = 0f
            var totalDy = 0f
            var dragStarted = false
            var canceled = false
            while (true) {
                val event = awaitPointerEvent()
                val change = event.changes.firstOrNull { it.id == pointerId } ?: break
                if (!change.pressed) break
                val dragAmount = change.positionChange()
                if (dragStarted) {
                    // The event is consumed only when the controller reports that it applied the
                    // delta.
                    if (companionDrawerController.dragBy(dragAmount.x / drawerWidthPx)) {
                        change.consume()
                    }
                    continue
                }
                totalDx += dragAmount.x
                totalDy += dragAmount.y
                val absDx = abs(totalDx)
                val absDy = abs(totalDy)
                if (absDx <= touchSlop && absDy <= touchSlop) continue
                // Only a clearly horizontal drag that opens, or moves an open drawer, takes over the gesture
                val horizontal = absDx > absDy * 1.25f
                // For example, totalDx 30 and totalDy 20 give 30 > 25, so the drag is horizontal;
                // a leftward drag on a closed drawer is refused.
                if (!horizontal || (totalDx <= 0f && !companionDrawerController.open)) {
                    canceled = true
                    break
                }
                companionDrawerController.startDrag()
                // Subtracting the slop moves the drawer only by the distance past the threshold:
                // with slop 8, totalDx 30 forwards 22 and totalDx -30 forwards -22.
                val handledDx = totalDx - if (totalDx > 0f) touchSlop else -touchSlop
                if (companionDrawerController.dragBy(handledDx / drawerWidthPx)) {
                    change.consume()
                }
                dragStarted = true
            }
            if (dragStarted) {
                companionDrawerController.endDrag(
                    scope = coroutineScope,
                    drawerWidthPx = drawerWidthPx,
                    openDistancePx = drawerOpenDistancePx
                )
            } else if (!canceled) {
                companionDrawerController.cancelDrag(coroutineScope)
            }
        }
    }
}
