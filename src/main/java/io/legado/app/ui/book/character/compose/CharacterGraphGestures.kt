/*
 * Turns pinch and drag gestures into updates of a shared scale and pan state for the graph view.
 * Each gesture event first scales around the pointer centroid. It then adds the drag and clamps
 * the result with constrainGraphPan at the new scale.
 */
package io.legado.app.ui.book.character.compose

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.handleGraphGestures(
    minScale: Float,
    graphLayout: GraphLayout,
    scale: MutableFloatState,
    pan: MutableState<Offset>
) {
    detectTransformGestures { centroid, panChange, zoomChange, _ ->
        val previousScale = scale.floatValue.coerceAtLeast(0.01f)
        // Example: scale 1.0 with zoom 3.0 gives 3.0, which is clamped to 2.4.
        val nextScale = (scale.floatValue * zoomChange).coerceIn(minScale, 2.4f)
        // With the centroid 100 px right of this center, pan zero and scale going from 1 to 2,
        // focusPan is 100 × (1 − 2) = −100 px, so the touched point stays under the fingers.
        val center = Offset(size.width / 2f, size.height / 2f)
        // Keep the point under the gesture centroid fixed while zooming
        val focusPan = (centroid - center - pan.value) *
            (1f - nextScale / previousScale)
        scale.floatValue = nextScale
        pan.value = constrainGraphPan(
            pan.value + panChange + focusPan,
            size.width,
            size.height,
            graphLayout,
            nextScale
        )
    }
}
