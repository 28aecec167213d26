/*
 * Reads an image book page by page. onCreate loads the stored book into ReadBook; openChapter
 * turns the chapter's HTML into image sources with one ImageView per page; scrolling or the menu
 * moves ReadBook's chapter position, which upFooter then shows. ReadBook holds the place shared
 * with the menu and is saved on pause and after each chapter opens. The colour filter is set on
 * every page when it is created and again when the filter dialog calls back; footer settings
 * arrive over the event bus.
 */
package io.legado.app.ui.book.manga

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.BookHelp
import io.legado.app.help.config.AppConfig
import io.legado.app.model.ReadBook
import io.legado.app.ui.book.manga.config.MangaColorFilterConfig
import io.legado.app.ui.book.manga.config.MangaColorFilterDialog
import io.legado.app.ui.book.manga.config.MangaFooterConfig
import io.legado.app.ui.book.manga.config.MangaFooterSettingDialog
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject
import io.legado.app.utils.showDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The reader of image (manga) books, started with the extra "bookUrl": the chapter's images one
 * under the other, the footer (chapter, page, progress) and the manga menu. The colour filter
 * and the footer settings come from AppConfig and apply to the pages as they change.
 */
class ReadMangaActivity : AppCompatActivity(), MangaMenu.CallBack, MangaColorFilterDialog.Callback {

    private val scrollView by lazy { ViewCompat.requireViewById<ScrollView>(window.decorView, R.id.scroll_view) }
    private val llPages by lazy { ViewCompat.requireViewById<LinearLayout>(window.decorView, R.id.ll_pages) }
    private val tvFooter by lazy { ViewCompat.requireViewById<TextView>(window.decorView, R.id.tv_footer) }
    val mangaMenu by lazy { ViewCompat.requireViewById<MangaMenu>(window.decorView, R.id.manga_menu) }

    private var chapter: BookChapter? = null
    /**
     * A missing or unparsable saved filter falls back to the default config, and the same holds
     * for the footer config below.
     */
    private var colorFilter = GSON.fromJsonObject<MangaColorFilterConfig>(AppConfig.mangaColorFilter)
        .getOrNull() ?: MangaColorFilterConfig()
    var footerConfig = GSON.fromJsonObject<MangaFooterConfig>(AppConfig.mangaFooterConfig)
        .getOrNull() ?: MangaFooterConfig()
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_manga)
        mangaMenu.callBack = this
        llPages.setOnClickListener { mangaMenu.isVisible = true }
        scrollView.viewTreeObserver.addOnScrollChangedListener {
            // The current page is the first child whose bottom lies below the scroll offset, i.e.
            // the page at the top of the screen. For example, pages spanning 0–1000 and 1000–2000
            // with scrollY 1000 give page 1. With no pages the result is 0.
            val page = (0 until llPages.childCount).firstOrNull {
                llPages.getChildAt(it).bottom > scrollView.scrollY
            } ?: 0
            // The footer is redrawn only when the page changes, not on every scrolled pixel.
            if (page != ReadBook.durChapterPos) {
                ReadBook.durChapterPos = page
                upFooter()
            }
        }
        // Footer settings changed elsewhere arrive on this event and take effect at once.
        LiveEventBus.get<MangaFooterConfig>("upMangaConfig").observe(this) {
            footerConfig = it
            upFooter()
        }
        val bookUrl = intent.getStringExtra("bookUrl") ?: return
        lifecycleScope.launch {
            val book = withContext(Dispatchers.IO) {
                // ReadBook is reset on IO before the first chapter opens; if the book is missing,
                // the screen stays empty.
                appDb.bookDao.getBook(bookUrl)?.also { ReadBook.resetData(it) }
            } ?: return@launch
            openChapter(book.durChapterIndex, book.durChapterPos)
        }
    }

    override fun onPause() {
        super.onPause()
        // Saves ReadBook's place whenever the reader leaves the foreground.
        ReadBook.saveRead()
    }

    /** Shows the images of the chapter at [index] from page [pageIndex] and keeps the place. */
    private fun openChapter(index: Int, pageIndex: Int) {
        val book = ReadBook.book ?: return
        // Indexes out of range, such as those from the menu's previous or next at either end, are
        // ignored.
        if (index !in 0 until ReadBook.chapterSize) return
        lifecycleScope.launch {
            val (chapter, images) = withContext(Dispatchers.IO) {
                val chapter = appDb.bookChapterDao.getChapter(book.bookUrl, index)
                // online chapters not yet cached are fetched by the book-source engine (WebBook)
                val content = chapter?.let { BookHelp.getContent(book, it) ?: ReadBook.fetchContent(book, it) }.orEmpty()
                // Each img tag's double-quoted src becomes one page, in document order; content
                // without such tags gives a chapter with no pages.
                chapter to imgRegex.findAll(content).map { it.groupValues[1] }.toList()
            }
            this@ReadMangaActivity.chapter = chapter
            ReadBook.durChapterIndex = index
            // The saved page is clamped to the pages that exist: 5 images and a saved page of 9
            // give 4; no images give 0.
            ReadBook.durChapterPos = pageIndex.coerceIn(0, (images.size - 1).coerceAtLeast(0))
            llPages.removeAllViews()
            images.forEach { src ->
                val image = ImageView(this@ReadMangaActivity).apply {
                    adjustViewBounds = true
                    // a page holds its place before its image is loaded, so the saved page can be shown
                    minimumHeight = resources.displayMetrics.heightPixels
                    colorFilter = this@ReadMangaActivity.colorFilter.toColorFilter()
                }
                llPages.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                Glide.with(image).load(src).into(image)
            }
            // Posted so the scroll waits until the new pages are laid out and their tops are
            // known.
            scrollView.post { skipToPage(ReadBook.durChapterPos) }
            upFooter()
            ReadBook.saveRead()
        }
    }

    override fun openChapter(index: Int) {
        mangaMenu.isVisible = false
        openChapter(index, 0)
    }

    override fun skipToPage(index: Int) {
        // An index with no page leaves the scroll where it is, but the position is still recorded.
        llPages.getChildAt(index)?.let { scrollView.scrollTo(0, it.top) }
        ReadBook.durChapterPos = index
        upFooter()
    }

    override fun showColorFilterConfig() {
        mangaMenu.isVisible = false
        showDialogFragment(MangaColorFilterDialog())
    }

    override fun showFooterConfig() {
        mangaMenu.isVisible = false
        showDialogFragment(MangaFooterSettingDialog())
    }

    override fun updateColorFilter(config: MangaColorFilterConfig) {
        colorFilter = config
        val filter = config.toColorFilter()
        // Every child is an ImageView added by openChapter, so the cast holds for all pages.
        for (i in 0 until llPages.childCount) (llPages.getChildAt(i) as ImageView).colorFilter = filter
    }

    /** The footer from the footer settings, each part with or without its label. */
    private fun upFooter() {
        val config = footerConfig
        val pageCount = llPages.childCount
        val page = ReadBook.durChapterPos
        val chapterIndex = ReadBook.durChapterIndex
        val parts = arrayListOf<String>()
        // Adds a part only when its label or its value stays visible, and joins the two with a
        // space.
        fun part(label: Int, hideLabel: Boolean, value: String?, hideValue: Boolean) {
            val text = listOfNotNull(
                getString(label).takeIf { !hideLabel }, value?.takeIf { !hideValue }
            ).joinToString(" ")
            if (text.isNotEmpty()) parts.add(text)
        }
        part(R.string.manga_header_chapter, config.hideChapterLabel,
            "${chapterIndex + 1}/${ReadBook.chapterSize}", config.hideChapter)
        chapter?.title?.takeIf { !config.hideChapterName }?.let { parts.add(it) }
        part(R.string.manga_header_page, config.hidePageNumberLabel,
            "${page + 1}/$pageCount", config.hidePageNumber)
        // Progress counts the current page as read: page index 4 of 20 pages shows "5/20" and
        // 25.0%; no pages show 0.0%.
        val progress = if (pageCount == 0) 0f else (page + 1) * 100f / pageCount
        part(R.string.manga_header_progress, config.hideProgressRatioLabel,
            "%.1f%%".format(progress), config.hideProgressRatio)
        tvFooter.text = parts.joinToString("  ")
        tvFooter.isVisible = !config.hideFooter
        // An orientation of 1 centres the footer; any other value aligns it to the start.
        tvFooter.gravity = if (config.footerOrientation == 1) Gravity.CENTER_HORIZONTAL else Gravity.START
        mangaMenu.upMenu(chapter?.title, chapter?.url, pageCount, page)
    }

    private companion object {
        /**
         * Captures the src value of img tags written with double quotes.
         */
        val imgRegex = Regex("<img[^>]*src=\"([^\"]+)\"")
    }
}
