package io.legado.app.ui.book.info

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument reference; the WebView it is given goes to setupComposeWebIntro on a
 * BookInfoActivity receiver.
 */
private class ComposeSetupWebIntroRef(receiver: Any) :
    FunctionReferenceImpl(1, receiver, BookInfoActivity::class.java, "setupComposeWebIntro", "setupComposeWebIntro(Landroid/webkit/WebView;)V", 0),
    kotlin.jvm.functions.Function1<android.webkit.WebView, Unit> {
    override fun invoke(p1: android.webkit.WebView) {
        (receiver as BookInfoActivity).setupComposeWebIntro(p1)
    }
}
