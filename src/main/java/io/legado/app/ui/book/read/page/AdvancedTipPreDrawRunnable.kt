/*
 * Nested guards hide the classic tip only if every check passes when the runnable runs: the page
 * view still accepts this token, the slot's current key equals the token's composition key, and
 * the Lottie view is visible with a composition set.
 */
package io.legado.app.ui.book.read.page

import android.view.View

import com.airbnb.lottie.LottieAnimationView

// Hides the classic tip once the Lottie tip for the same request is about to be drawn
internal class AdvancedTipPreDrawRunnable(
    private val view: View,
    private val pageView: PageView,
    private val token: PageView.AdvancedTipRequestToken,
    private val lottieView: LottieAnimationView
) : Runnable {
    override fun run() {
        if (pageView.acceptsAdvancedTipRequest(token)
        ) {
            if (pageView.advancedTipKey(token.slot) == token.compositionKey
            ) {
                if (lottieView.visibility == View.VISIBLE
                ) {
                    if (lottieView.composition != null
                    ) {
                        pageView.setClassicTipFallbackVisible(token.slot, false)
                        // Runs after the fallback is hidden; if any check fails, nothing changes
                        // and the classic tip stays visible.
                        pageView.markSnapDirty()
                        return
                    }
                }
            }
        }
    }
}
