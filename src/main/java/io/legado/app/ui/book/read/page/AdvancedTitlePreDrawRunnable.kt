/*
 * Guards run in order: the Lottie view's tag must still equal the token's composition key, the
 * view must be visible with a composition loaded, and the request gate must accept marking the
 * token presented. Only then is the fallback text view set to GONE and markSnapDirty called.
 */
package io.legado.app.ui.book.read.page

import android.view.View
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView

// Hides the fallback title once the Lottie title for the same request is about to be drawn
internal class AdvancedTitlePreDrawRunnable(
    private val view: View,
    private val lottieView: LottieAnimationView,
    private val token: AdvancedTitleRequestToken,
    private val pageView: PageView,
    private val fallbackView: TextView
) : Runnable {
    override fun run() {
        if (lottieView.tag == token.compositionKey
        ) {
            if (lottieView.visibility == View.VISIBLE
            ) {
                if (lottieView.composition != null
                ) {
                    if (pageView.advancedTitleRequestGate.markPresented(token)
                    ) {
                        fallbackView.visibility = View.GONE
                        pageView.markSnapDirty()
                        return
                    }
                }
            }
        }
    }
}
