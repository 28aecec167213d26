/*
 * Wraps the activity's web intro setup as a function that receives the WebView to configure.
 */
package io.legado.app.ui.book.info

import android.webkit.WebView

class BookIntroWebSetup(private val activity: BookInfoActivity) : (WebView) -> Unit {
    override fun invoke(webView: WebView) {
        activity.setupComposeWebIntro(webView)
    }
}
