/*
 * A one-argument callback that hands each given WebView to the activity's setupWebIntro method.
 */
package io.legado.app.ui.book.info

import android.webkit.WebView

class SetupWebIntroAction(private val receiver: BookInfoComposeActivity) : Function1<WebView, Unit> {
    override fun invoke(webView: WebView) {
        receiver.setupWebIntro(webView)
    }
}
