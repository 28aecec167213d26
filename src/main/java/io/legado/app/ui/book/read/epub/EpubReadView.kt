package io.legado.app.ui.book.read.epub

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import io.legado.app.model.localBook.epubcore.direct.EpubDirectChapter
import io.legado.app.model.localBook.epubcore.direct.EpubDirectSession
import io.legado.app.model.localBook.epubcore.layout.EpubCoreLayoutConfig

/**
 * The reader's EPUB-core (WebView) reading layer, shown instead of the page view for direct
 * EPUB reading; its renderer comes with the EPUB core.
 */
class EpubReadView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val webLayer = EpubDirectWebLayer(context)
    var layoutConfig: EpubCoreLayoutConfig? = null
        private set

    init {
        addView(webLayer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** A chapter is on screen. */
    val hasDirectContent: Boolean get() = webLayer.hasVisibleDocument

    fun setLayoutConfig(config: EpubCoreLayoutConfig) {
        layoutConfig = config
        setBackgroundColor(config.backgroundColor)
    }

    /**
     * Shows [segment] at [targetFragmentId], else at [restorePercent], else at page [pageOffset]
     * (Int.MAX_VALUE: its end).
     */
    @Suppress("UNUSED_PARAMETER")
    fun showDirectChapter(
        session: EpubDirectSession,
        segment: EpubDirectChapter,
        config: EpubCoreLayoutConfig,
        pageOffset: Int,
        readerReady: Boolean,
        restorePercent: Float?,
        targetFragmentId: String?,
        allowBoundaryAdjacentDirectJump: Boolean
    ) {
        webLayer.showChapter(
            session, segment, config,
            pageIndex = if (pageOffset == Int.MAX_VALUE) 0 else pageOffset,
            openAtEnd = pageOffset == Int.MAX_VALUE,
            progress = restorePercent,
            fragmentId = targetFragmentId
        )
    }

    fun preloadDirectChapter(session: EpubDirectSession, chapter: EpubDirectChapter, config: EpubCoreLayoutConfig) {
        webLayer.preloadChapter(session, chapter, config)
    }
}
