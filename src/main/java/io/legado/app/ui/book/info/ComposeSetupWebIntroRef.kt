/*
 * One-argument function object that casts its receiver to BookInfoActivity and hands the supplied
 * WebView to setupComposeWebIntro.
 */
package io.legado.app.ui.book.info


private class ComposeSetupWebIntroRef(private val receiver: Any) :
    kotlin.jvm.functions.Function1<android.webkit.WebView, Unit> {
    override fun invoke(p1: android.webkit.WebView) {
        (receiver as BookInfoActivity).setupComposeWebIntro(p1)
    }
}
