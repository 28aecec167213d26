package io.legado.app.ui.book.read

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import io.legado.app.R
import io.legado.app.model.ReadBook

/**
 * The menu over the page: book and chapter at the top; previous/next chapter, the page seek bar
 * and the menu buttons at the bottom. A tap outside closes it.
 */
class ReadMenu(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var callBack: CallBack? = null

    private val tvBookName: TextView
    private val tvChapterName: TextView
    private val seekReadPage: SeekBar

    init {
        LayoutInflater.from(context).inflate(R.layout.view_read_menu, this, true)
        tvBookName = ViewCompat.requireViewById(this, R.id.tv_book_name)
        tvChapterName = ViewCompat.requireViewById(this, R.id.tv_chapter_name)
        seekReadPage = ViewCompat.requireViewById(this, R.id.seek_read_page)
        ViewCompat.requireViewById<android.view.View>(this, R.id.vw_menu_bg).setOnClickListener { runMenuOut() }
        ViewCompat.requireViewById<TextView>(this, R.id.tv_pre).setOnClickListener { ReadBook.moveToPrevChapter() }
        ViewCompat.requireViewById<TextView>(this, R.id.tv_next).setOnClickListener { ReadBook.moveToNextChapter() }
        ViewCompat.requireViewById<TextView>(this, R.id.tv_search).setOnClickListener {
            runMenuOut()
            callBack?.showSearchMenu()
        }
        ViewCompat.requireViewById<TextView>(this, R.id.tv_bubble).setOnClickListener {
            callBack?.showBubbleMenu(it)
        }
        ViewCompat.requireViewById<TextView>(this, R.id.tv_read_aloud).setOnClickListener {
            runMenuOut()
            callBack?.onClickReadAloud()
        }
        seekReadPage.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) ReadBook.setPageIndex(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
    }

    fun runMenuIn() {
        upBookView()
        isVisible = true
    }

    fun runMenuOut() {
        isVisible = false
    }

    fun upBookView() {
        tvBookName.text = ReadBook.book?.name
        val textChapter = ReadBook.curTextChapter
        tvChapterName.text = textChapter?.title
        seekReadPage.max = ((textChapter?.pageSize ?: 1) - 1).coerceAtLeast(0)
        seekReadPage.progress = ReadBook.durPageIndex
    }

    interface CallBack {
        fun showSearchMenu()
        fun showBubbleMenu(anchor: android.view.View)
        fun onClickReadAloud()
    }
}
