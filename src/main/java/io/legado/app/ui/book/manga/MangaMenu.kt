/*
 * Hosts the manga reader's overlay menu and forwards its chapter, page and settings actions to the
 * CallBack the activity sets. It holds no reading state of its own: it reads the current chapter
 * index and book name from ReadBook. The activity refreshes it through upMenu whenever the footer
 * changes, and shows or hides it by its visibility.
 */
package io.legado.app.ui.book.manga

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.core.view.isVisible
import io.legado.app.R
import io.legado.app.databinding.ViewMangaMenuBinding
import io.legado.app.model.ReadBook

/**
 * The manga reader's menu: book title with the colour-filter and footer entries, chapter name
 * and url, previous/next chapter and the page seek bar. A tap outside closes it.
 */
class MangaMenu(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Inflated with this view as parent and attached, so the layout's views become children of the
     * menu.
     */
    val binding = ViewMangaMenuBinding.inflate(LayoutInflater.from(context), this, true)

    var callBack: CallBack? = null

    init {
        binding.vwMenuBg.setOnClickListener { isVisible = false }
        binding.titleBar.toolbar.menu.apply {
            add(R.string.manga_color_filter).setOnMenuItemClickListener {
                callBack?.showColorFilterConfig()
                true
            }
            add(R.string.manga_footer_config).setOnMenuItemClickListener {
                callBack?.showFooterConfig()
                true
            }
        }
        // Asks for the chapter next to ReadBook's current index. The activity's openChapter
        // ignores an index outside the book, so pressing past the first or last chapter does
        // nothing.
        binding.tvPre.setOnClickListener { callBack?.openChapter(ReadBook.durChapterIndex - 1) }
        binding.tvNext.setOnClickListener { callBack?.openChapter(ReadBook.durChapterIndex + 1) }
        binding.seekReadPage.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only the user's drags are forwarded. The progress set in upMenu is not, so
                // updating the bar doesn't start another page jump.
                if (fromUser) callBack?.skipToPage(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
    }

    fun upMenu(chapterName: String?, chapterUrl: String?, pageCount: Int, pageIndex: Int) = binding.run {
        titleBar.toolbar.title = ReadBook.book?.name
        tvChapterName.text = chapterName
        tvChapterUrl.text = chapterUrl
        // The bar runs from 0 to the last page index, e.g. 12 pages give a max of 11; no pages
        // give a max of 0.
        seekReadPage.max = (pageCount - 1).coerceAtLeast(0)
        seekReadPage.progress = pageIndex
    }

    interface CallBack {
        fun showColorFilterConfig()
        fun showFooterConfig()
        fun openChapter(index: Int)
        fun skipToPage(index: Int)
    }
}
