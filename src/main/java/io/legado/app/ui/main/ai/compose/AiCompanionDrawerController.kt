/*
 * Holds Compose state for a drawer whose openness is a progress value from 0 to 1, driven by drag
 * gestures and animated settling. Callers go through startDrag, then dragBy for each movement,
 * then endDrag or cancelDrag. Each of those picks a target and passes it to settle, which cancels
 * any running animation and then either snaps to the target or launches a tween in the given
 * scope. The open flag is set before and again after the animation, so readers see the intended
 * state while it runs.
 */
package io.legado.app.ui.main.ai.compose

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class AiCompanionDrawerController {

    var progress by mutableFloatStateOf(0f)
        private set

    var open by mutableStateOf(false)
        private set

    var visible by mutableStateOf(false)
        private set

    var dragging by mutableStateOf(false)
        private set

    var animating by mutableStateOf(false)
        private set

    private var animationJob: Job? = null

    fun startDrag() {
        // Cancelling the animation hands progress to the finger, which continues from wherever the
        // animation stopped.
        animationJob?.cancel()
        visible = true
        animating = false
        dragging = true
    }

    /**
     * Returns false when clamping leaves progress unchanged, such as dragging further closed at 0,
     * so callers can tell whether the delta was consumed.
     */
    fun dragBy(deltaProgress: Float): Boolean {
        val nextProgress = (progress + deltaProgress).coerceIn(0f, 1f)
        if (nextProgress == progress) return false
        progress = nextProgress
        return true
    }

    fun endDrag(scope: CoroutineScope, drawerWidthPx: Float, openDistancePx: Float) {
        dragging = false
        // For example, a closed drawer with width 300 and distance 80 at progress 0.2 covers 60
        // px, below 80 and below 0.25, so it settles at 0; at progress 0.3 it opens.
        val draggedPastOpenThreshold = progress * drawerWidthPx >= openDistancePx
        val draggedPastCloseThreshold = (1f - progress) * drawerWidthPx >= openDistancePx
        // An open drawer closes once dragged far enough or below 72%;
        // a closed drawer stays closed unless dragged far enough or past 25%.
        val target = if (
            (open && (draggedPastCloseThreshold || progress < 0.72f)) ||
            (!open && !draggedPastOpenThreshold && progress < 0.25f)
        ) {
            0f
        } else {
            1f
        }
        settle(scope, target)
    }

    fun cancelDrag(scope: CoroutineScope) {
        dragging = false
        settle(scope, if (open) 1f else 0f)
    }

    fun settle(scope: CoroutineScope, target: Float, animateChange: Boolean = true) {
        val normalizedTarget = target.coerceIn(0f, 1f)
        animationJob?.cancel()
        // Stays visible while progress is above zero, so a closing drawer remains on screen until
        // its animation reaches 0.
        visible = normalizedTarget > 0f || progress > 0f
        open = normalizedTarget >= 0.5f
        // Snaps when animation is disabled or nothing would move, so no coroutine is launched.
        if (!animateChange || progress == normalizedTarget) {
            progress = normalizedTarget
            animating = false
            visible = normalizedTarget > 0f
            return
        }
        animating = true
        animationJob = scope.launch {
            // Opening uses a longer decelerating tween and closing a shorter accelerating one.
            val animationSpec = tween<Float>(
                durationMillis = if (normalizedTarget > progress) 220 else 170,
                easing = if (normalizedTarget > progress) LinearOutSlowInEasing else FastOutLinearInEasing
            )
            animate(
                initialValue = progress,
                targetValue = normalizedTarget,
                animationSpec = animationSpec
            ) { value, _ ->
                progress = value
            }
            // Sets the exact target after animate returns; a cancelled job skips these lines,
            // leaving the next settle call to own the state.
            progress = normalizedTarget
            open = normalizedTarget >= 0.5f
            animating = false
            visible = normalizedTarget > 0f
        }
    }
}
