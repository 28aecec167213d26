/*
 * Builds the menu that lies over the reading page and sends its buttons either straight to
 * ReadBook (chapter moves, page seeking) or to the host through CallBack. The host sets callBack
 * and calls runMenuIn. That call fills the book and chapter labels and the seek bar from ReadBook,
 * and rebuilds the two custom button rows from ReadMenuButtonConfig and the stored custom buttons,
 * before the menu becomes visible. runMenuOut only hides the view, and most buttons that hand work
 * to the host call it first. updateCloudLibraryState can relabel the cloud-library button at any
 * time.
 */
package io.legado.app.ui.book.read

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.help.config.AppConfig
import io.legado.app.help.book.library.LibraryCloudState
import io.legado.app.model.ReadBook
import io.legado.app.ui.book.read.config.ParagraphRuleManageActivity
import io.legado.app.ui.book.read.config.ReadMenuButtonManageActivity

/**
 * The menu over the page: book and chapter at the top; previous/next chapter, the page seek bar
 * and the menu buttons at the bottom. A tap outside closes it.
 */
class ReadMenu(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Set by the host; while it is null, the buttons that hand off to it only close the menu or do
     * nothing.
     */
    var callBack: CallBack? = null

    private val tvBookName: TextView
    private val tvChapterName: TextView
    private val seekReadPage: SeekBar

    init {
        // Inflated with attachToRoot true, so the layout's views become children of this
        // FrameLayout; each requireViewById below throws if its id is absent from that layout.
        LayoutInflater.from(context).inflate(R.layout.view_read_menu, this, true)
        tvBookName = ViewCompat.requireViewById(this, R.id.tv_book_name)
        tvChapterName = ViewCompat.requireViewById(this, R.id.tv_chapter_name)
        seekReadPage = ViewCompat.requireViewById(this, R.id.seek_read_page)
        // The background view fills the space around the bars, so a tap there closes the menu.
        ViewCompat.requireViewById<android.view.View>(this, R.id.vw_menu_bg).setOnClickListener { runMenuOut() }
        // The chapter buttons leave the menu open and call ReadBook directly; the labels are
        // refreshed only by a later upBookView.
        ViewCompat.requireViewById<TextView>(this, R.id.tv_pre).setOnClickListener { ReadBook.moveToPrevChapter() }
        ViewCompat.requireViewById<TextView>(this, R.id.tv_next).setOnClickListener { ReadBook.moveToNextChapter() }
        ViewCompat.requireViewById<TextView>(this, R.id.tv_search).setOnClickListener {
            runMenuOut()
            callBack?.showSearchMenu()
        }
        // The bubble menu is anchored to the tapped view, and the read menu stays visible behind
        // it.
        ViewCompat.requireViewById<TextView>(this, R.id.tv_bubble).setOnClickListener {
            callBack?.showBubbleMenu(it)
        }
        ViewCompat.requireViewById<TextView>(this, R.id.tv_read_ai).setOnClickListener {
            runMenuOut()
            callBack?.showReadAi()
        }
        ViewCompat.requireViewById<TextView>(this, R.id.tv_read_ai_summary).setOnClickListener {
            runMenuOut()
            callBack?.showReadAiSummary()
        }
        ViewCompat.requireViewById<TextView>(this, R.id.tv_paragraph_rule).setOnClickListener {
            // The open book's url is passed so the rule manager can work on that book; with no
            // book open, the extra is null.
            context.startActivity(
                Intent(context, ParagraphRuleManageActivity::class.java)
                    .putExtra("bookUrl", ReadBook.book?.bookUrl)
            )
        }
        ViewCompat.requireViewById<TextView>(this, R.id.tv_menu_button).setOnClickListener {
            context.startActivity(Intent(context, ReadMenuButtonManageActivity::class.java))
        }
        ViewCompat.requireViewById<TextView>(this, R.id.tv_change_source).setOnClickListener {
            runMenuOut()
            callBack?.showChangeSource()
        }
        ViewCompat.requireViewById<TextView>(this, R.id.tv_cloud_library).setOnClickListener {
            runMenuOut()
            callBack?.showLibraryCloudChapters(true)
        }
        ViewCompat.requireViewById<TextView>(this, R.id.tv_read_aloud).setOnClickListener {
            runMenuOut()
            callBack?.onClickReadAloud()
        }
        seekReadPage.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only a user drag moves the page; the progress that upBookView sets in code
                // arrives with fromUser false and so does not jump the page back.
                if (fromUser) ReadBook.setPageIndex(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
    }

    fun runMenuIn() {
        // Contents are refreshed before the view is shown, so the menu never appears with the
        // previous chapter's state.
        upBookView()
        upCustomButtons()
        isVisible = true
    }

    /** The two rows of custom buttons as the button manager laid them out. */
    private fun upCustomButtons() {
        val layout = ReadMenuButtonConfig.load()
        // Keyed by the id as a string because ButtonRef.id is a String, while the stored button's
        // id is a Long.
        val buttons = appDb.readMenuCustomButtonDao.all().associateBy { it.id.toString() }
        listOf(R.id.ll_custom_row1 to layout.firstRow, R.id.ll_custom_row2 to layout.secondRow)
            .forEach { (rowId, refs) ->
                val row = ViewCompat.requireViewById<LinearLayout>(this, rowId)
                // Cleared each time, so opening the menu again does not add the buttons twice.
                row.removeAllViews()
                refs.forEach { ref ->
                    val button = buttons[ref.id]
                    // Skips entries of any other type and entries whose stored button has been
                    // deleted.
                    if (ref.type != ReadMenuButtonConfig.TYPE_CUSTOM || button == null) return@forEach
                    val view = LayoutInflater.from(context)
                        .inflate(R.layout.item_read_menu_button, row, false) as TextView
                    view.text = button.name
                    // At night the night picture is used, falling back to the day picture when
                    // none was set.
                    val icon = if (AppConfig.isNightTheme) ref.nightIconPath ?: ref.iconPath else ref.iconPath
                    // decodeFile returns null for a missing or undecodable path, and an empty path
                    // when no picture is set, so such a button shows only its name.
                    BitmapFactory.decodeFile(icon ?: "")?.let {
                        // A 24 dp square; at a density of 2.75 this is 66 px.
                        val size = (24 * resources.displayMetrics.density).toInt()
                        val drawable = BitmapDrawable(resources, it).apply { setBounds(0, 0, size, size) }
                        view.setCompoundDrawables(null, drawable, null, null)
                    }
                    view.setOnClickListener { callBack?.runCustomButton(button.id) }
                    row.addView(view)
                }
            }
    }

    fun runMenuOut() {
        isVisible = false
    }

    fun upBookView() {
        tvBookName.text = ReadBook.book?.name
        val textChapter = ReadBook.curTextChapter
        tvChapterName.text = textChapter?.title
        // The seek bar runs over page indexes, so a chapter of 5 pages gives max 4; with no
        // chapter the max is 0, and a page count of 0 is held at 0.
        seekReadPage.max = ((textChapter?.pageSize ?: 1) - 1).coerceAtLeast(0)
        seekReadPage.progress = ReadBook.durPageIndex
    }

    /** The cloud-library button tells the open book's state there. */
    fun updateCloudLibraryState(state: LibraryCloudState) {
        // The label comes from a string resource with the state's label put into it.
        ViewCompat.requireViewById<TextView>(this, R.id.tv_cloud_library).text =
            context.getString(R.string.read_menu_cloud_library_state, state.label)
    }

    interface CallBack {
        fun showLibraryCloudChapters(refresh: Boolean)
        fun runCustomButton(id: Long)
        fun showSearchMenu()
        fun showBubbleMenu(anchor: android.view.View)
        fun showReadAi()
        fun showReadAiSummary()
        fun showChangeSource()
        fun onClickReadAloud()
    }
}
