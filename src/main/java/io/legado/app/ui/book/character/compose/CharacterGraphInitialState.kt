/*
 * Resets the graph view to its fitted state: the scale becomes the given fit scale and the pan
 * returns to the origin, discarding any earlier zoom or drag.
 */
package io.legado.app.ui.book.character.compose

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal fun initializeGraphState(
    fitScale: Float,
    scale: MutableFloatState,
    pan: MutableState<Offset>
) {
    scale.floatValue = fitScale
    pan.value = Offset.Zero
}
