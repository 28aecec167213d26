/*
 * Waits until both the observed view and the ball have been laid out before showing the AI
 * floating ball. Each listener removes itself on its first callback, so it fires only once.
 * Showing is skipped when the activity's current ball is no longer this ball or when it should not
 * be shown.
 */
package io.legado.app.ui.main

import android.view.View

internal class AiFloatingBallLayoutListener(
    private val ball: View,
    private val activity: MainActivity,
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Detach first so later layout passes of the observed view don't re-run this check.
        view.removeOnLayoutChangeListener(this)
        if (!ball.isLaidOut || ball.isLayoutRequested) {
            // Ball not measured yet: wait for its own next layout pass
            ball.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    view.removeOnLayoutChangeListener(this)
                    // The identity check ignores a ball that was replaced in the meantime.
                    if (activity.aiFloatingBall === ball && activity.shouldShowAiFloatingBall()) {
                        activity.showAiFloatingBallWhenReady(ball)
                    }
                }
            })
        } else if (activity.aiFloatingBall === ball && activity.shouldShowAiFloatingBall()) {
            activity.showAiFloatingBallWhenReady(ball)
        }
    }
}
