/*
 * Spins the cover one full turn every 16 seconds at constant speed, looping until the calling
 * coroutine is cancelled. It returns at once when rotating is false.
 */
package io.legado.app.ui.book.read

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

suspend fun spinCover(rotating: Boolean, coverRotation: Animatable<Float, AnimationVector1D>) {
    if (!rotating) return
    var current = coverRotation.value % 360f
    coverRotation.snapTo(current)
    while (true) {
        coverRotation.animateTo(
            targetValue = current + 360f,
            animationSpec = tween(durationMillis = 16000, easing = LinearEasing),
        )
        // Wrapping by 360 keeps the value from growing: 370 snaps to 10, the same visible angle.
        current = coverRotation.value % 360f
        coverRotation.snapTo(current)
    }
}
