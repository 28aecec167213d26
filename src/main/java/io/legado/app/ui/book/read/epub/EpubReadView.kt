package io.legado.app.ui.book.read.epub

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The reader's EPUB-core (WebView) reading layer, shown instead of the page view for direct
 * EPUB reading; its renderer comes with the EPUB core.
 */
class EpubReadView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
