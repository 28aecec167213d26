/*
 * Turns taps and horizontal drags on a stepper slider into stepped integer values. Each gesture
 * reads the current value, derives the track from the component size, and maps pointer x positions
 * onto the range. Values are snapped to multiples of the step and clamped. A tap that does not
 * move past touch slop steps by one near either endpoint, or jumps to the tapped spot elsewhere.
 * Every distinct value is reported through the change callback, and the finished callback fires
 * once per gesture, only if something changed.
 */
package io.legado.app.ui.widget.compose

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.roundToInt

internal class StepperSliderPointerHandler(
    private val enabled: Boolean,
    private val endpointWidthPx: Float,
    private val safeStep: Int,
    private val range: IntRange,
    private val latestValue: State<Int>,
    private val latestOnValueChange: State<(Int) -> Unit>,
    private val latestOnValueChangeFinished: State<(() -> Unit)?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        if (!enabled) return
        awaitEachGesture {
            // With requireUnconsumed false, a press that another handler already consumed still
            // starts a gesture here.
            val down = awaitFirstDown(requireUnconsumed = false)
            val width = size.width.toFloat()
            val thumbRadius = size.height / 2f
            // The track runs from one thumb radius in from each edge. On a component narrower than
            // its height, start is capped at the midpoint and end never falls below start.
            val start = thumbRadius.coerceAtMost(width / 2f)
            val end = (width - thumbRadius).coerceAtLeast(start)
            // The floor of 1 keeps the position-to-value division finite when start equals end.
            val trackLength = (end - start).coerceAtLeast(1f)
            val touchSlop = viewConfiguration.touchSlop
            // The value is read through State when each gesture begins, so it reflects the latest
            // value rather than one captured when the handler was built.
            val dragState = Ref.IntRef().apply { element = latestValue.value }
            val changed = Ref.BooleanRef()
            var accumulatedX = 0f
            var accumulatedY = 0f
            var dragging = false
            var moved = false
            while (true) {
                val event = awaitPointerEvent()
                val change = event.changes.firstOrNull { it.id == down.id }
                // The gesture ends when the first pointer lifts or stops being reported.
                if (change == null || !change.pressed) break

                val delta = change.positionChange()
                accumulatedX += delta.x
                accumulatedY += delta.y
                // Movement on either axis counts, so a vertical scroll cancels the tap action even
                // though no drag starts.
                if (abs(accumulatedX) > touchSlop || abs(accumulatedY) > touchSlop) moved = true

                // A drag starts only once horizontal travel passes slop and exceeds vertical
                // travel. After that it stays active until release.
                if (!dragging &&
                    abs(accumulatedX) > touchSlop &&
                    abs(accumulatedX) > abs(accumulatedY)
                ) {
                    dragging = true
                }

                if (dragging) {
                    applyPosition(
                        start = start,
                        end = end,
                        trackLength = trackLength,
                        position = change.position.x,
                        dragState = dragState,
                        changed = changed
                    )
                    // Consuming the change keeps enclosing scrollables from reacting to the same
                    // horizontal drag.
                    change.consume()
                }
            }

            // A tap on either endpoint steps by one; elsewhere it jumps to the tapped position.
            if (!dragging && !moved) {
                when {
                    // The step is applied to the value already held in the gesture state. Clamping
                    // stops a tap at the minimum from going below range.first.
                    down.position.x <= endpointWidthPx -> {
                        applyValue(
                            value = (dragState.element - safeStep).coerceIn(range),
                            dragState = dragState,
                            changed = changed
                        )
                    }
                    down.position.x >= size.width - endpointWidthPx -> {
                        applyValue(
                            value = (dragState.element + safeStep).coerceIn(range),
                            dragState = dragState,
                            changed = changed
                        )
                    }
                    else -> {
                        applyPosition(
                            start = start,
                            end = end,
                            trackLength = trackLength,
                            position = down.position.x,
                            dragState = dragState,
                            changed = changed
                        )
                    }
                }
            }
            // A gesture that left the value unchanged, such as a tap at the maximum on the right
            // endpoint, fires no finished callback.
            if (changed.element) latestOnValueChangeFinished.value?.invoke()
        }
    }

    private fun applyPosition(
        start: Float,
        end: Float,
        trackLength: Float,
        position: Float,
        dragState: Ref.IntRef,
        changed: Ref.BooleanRef
    ) {
        applyValue(
            value = valueForPosition(start, end, trackLength, position),
            dragState = dragState,
            changed = changed
        )
    }

    private fun applyValue(
        value: Int,
        dragState: Ref.IntRef,
        changed: Ref.BooleanRef
    ) {
        val clamped = value.coerceIn(range)
        // Positions that map to the value already held produce no callback, so a drag reports each
        // value once per change.
        if (clamped == dragState.element) return
        dragState.element = clamped
        changed.element = true
        latestOnValueChange.value.invoke(clamped)
    }

    private fun valueForPosition(start: Float, end: Float, trackLength: Float, position: Float): Int {
        val clampedPosition = position.coerceIn(start, end)
        val atStart = clampedPosition <= start
        val atEnd = clampedPosition >= end
        // With range 0..100 and a track from 20 to 220, x = 133 gives 0 + (113 / 200) * 100 =
        // 56.5.
        val continuousValue = range.first + ((clampedPosition - start) / trackLength) * (range.last - range.first)
        return steppedValue(continuousValue, atStart, atEnd)
    }

    /**
     * Exact track ends return range.first or range.last directly, so a last value that is off the
     * step grid is still reachable. Elsewhere, 56.5 with step 10 gives round(5.65) = 6, which
     * becomes 60.
     */
    private fun steppedValue(value: Float, atStart: Boolean, atEnd: Boolean): Int =
        when {
            atStart -> range.first
            atEnd -> range.last
            else -> {
                val nearest = ((value - range.first) / safeStep).roundToInt()
                (range.first + nearest * safeStep).coerceIn(range)
            }
        }

}
