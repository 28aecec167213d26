/*
 * Opens a three-chapter local book in ReadBookActivity and checks reading through real touch
 * events and views. Each test's book is shelved with a replace rule, so layout and search see the
 * rewritten text. The tests turn pages, open the menu, search, select text, change source and look
 * words up. Results are read back from ReadBook's current state, the page views and the database
 * rows for the book, its progress, recent books and read records. The tap helper spaces taps out
 * so none of them counts as a double tap.
 */
package io.legado.app.ui.book.read

import io.legado.app.screenshot
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.databinding.PopupActionMenuBinding
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.DictRule
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.ReplaceRule
import io.legado.app.help.book.BookHelp
import io.legado.app.model.ReadBook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import io.legado.app.waitFor
import stubs.booksite.BookSite
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** A local book read from the chapter cache: opened at its place, paged, turned, searched. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReadBookActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * durChapterIndex = 1 makes the reader open on the second chapter, 第2章, at its start.
     */
    private val book = Book(
        bookUrl = "local://三体.txt", origin = "local", name = "三体", author = "刘慈欣",
        durChapterIndex = 1, durChapterPos = 0,
    )

    @Before
    fun putBook() {
        // Three chapters of 30 long paragraphs each, so that each chapter runs to several pages.
        // Only chapter 3, paragraph 12 contains 水滴, so a search for it has exactly one hit.
        val texts = Array(3) { index ->
            (1..30).joinToString("\n") { p ->
                "第${index + 1}章第${p}段，这是一段用来排版分页的正文，文字够长，一行放不下。" + if (index == 2 && p == 12) "水滴在此。" else ""
            }
        }
        shelveLocalBook(book, *texts)
        // the replace rules are applied before layout and search
        appDb.replaceRuleDao.insert(ReplaceRule(name = "r", pattern = "正文", replacement = "文字", isRegex = false))
    }

    private fun open(): ReadBookActivity = openReader(book.bookUrl).get()

    private fun tap(view: View, x: Float) {
        // Down and up 50 ms apart at y = 100. The x position decides which third of the view is
        // hit.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100f, 0))
        // the next tap comes later than a double tap would
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    /**
     * The binding of the page currently on screen, which holds the header, footer and content
     * views.
     */
    private fun ReadBookActivity.page() = binding.readView.curPage.binding

    @Test
    fun opensAtSavedPlaceTurnsPagesAndKeepsProgress() {
        val activity = open()
        val page = activity.page()
        assertEquals("第2章", page.tvHeaderLeft.text)
        val chapter = ReadBook.curTextChapter!!
        assertTrue(chapter.pageSize > 1)
        assertTrue(page.contentTextView.textPage!!.text.startsWith("第2章"))
        // The replace rule turned 正文 into 文字 before layout.
        assertTrue(chapter.text.contains("这是一段用来排版分页的文字"))
        activity.screenshot("read_page.png")
        // tapping the right third through all pages turns into the next chapter
        repeat(chapter.pageSize) { tap(activity.binding.readView, 300f) }
        waitFor { ReadBook.curTextChapter?.position == 2 }
        assertEquals("第3章", page.tvHeaderLeft.text)
        assertEquals("3/3", page.tvFooterLeft.text.toString())
        tap(activity.binding.readView, 300f)
        // One turn within chapter 3 leaves a position past 0, which is then checked for
        // persistence.
        val pos = ReadBook.durChapterPos
        assertTrue(pos > 0)
        // the left third goes back a page
        tap(activity.binding.readView, 10f)
        assertEquals(0, ReadBook.durChapterPos)
        tap(activity.binding.readView, 300f)
        // Going forward again should save the same position to the database, which is polled until
        // it does.
        waitFor { appDb.bookDao.getBook(book.bookUrl)!!.durChapterPos == pos }
        assertEquals(2, appDb.bookDao.getBook(book.bookUrl)!!.durChapterIndex)
        assertEquals(listOf(book.bookUrl), appDb.readRecentBookDao.recentBooks(5).map { it.bookUrl })
        assertTrue(appDb.readRecordDao.getReadTime(book.name) != null)
        // One row in readRecordDaily is expected for this reading session.
        assertEquals(1, appDb.openHelper.readableDatabase.query("select * from readRecordDaily").count)
        // a changed setting ("upConfig", as a bubble package apply posts) lays the page out again
        val laidOut = ReadBook.curTextChapter
        // Posting "upConfig" with [5] should make the reader build a new chapter object. The test
        // then checks that the page still starts at the saved position.
        LiveEventBus.get<ArrayList<Int>>("upConfig").post(arrayListOf(5))
        waitFor { ReadBook.curTextChapter !== laidOut && ReadBook.curTextChapter != null }
        assertEquals(pos, page.contentTextView.textPage!!.chapterPos)
        // the menu jumps back a chapter; a new reader opens at the saved place
        tap(activity.binding.readView, 160f)
        assertTrue(activity.binding.readMenu.isShown)
        activity.binding.readMenu.findViewById<TextView>(R.id.tv_pre)!!.performClick()
        waitFor { ReadBook.curTextChapter?.position == 1 }
        waitFor { appDb.bookDao.getBook(book.bookUrl)!!.durChapterIndex == 1 }
        activity.finish()
        // a new start of the app reads the place from the database
        ReadBook.book = null
        ReadBook.curTextChapter = null
        open()
        assertEquals(1, ReadBook.durChapterIndex)
    }

    @Test
    fun searchFindsAWordAndOpensItsPage() {
        val activity = open()
        tap(activity.binding.readView, 160f)
        activity.binding.readMenu.findViewById<TextView>(R.id.tv_search)!!.performClick()
        val search = activity.binding.searchMenu
        assertTrue(search.isShown)
        search.findViewById<EditText>(R.id.et_search_key)!!.setText("水滴")
        search.findViewById<TextView>(R.id.tv_start_search)!!.performClick()
        // Polls until the result list shows the single hit.
        waitFor { search.findViewById<ListView>(R.id.lv_search_result)!!.count == 1 }
        assertEquals("找到 1 处", search.findViewById<TextView>(R.id.tv_search_result)!!.text)
        val list = search.findViewById<ListView>(R.id.lv_search_result)!!
        list.performItemClick(list.getChildAt(0), 0, 0)
        waitFor { ReadBook.curTextChapter?.position == 2 }
        val content = activity.page().contentTextView
        // Newlines are removed because layout may split the word across lines.
        assertTrue(content.textPage!!.text.replace("\n", "").contains("水滴"))
        // highlight is a range within the chapter text, and it should cover exactly the matched
        // word.
        assertEquals("水滴", ReadBook.curTextChapter!!.text.substring(content.highlight!!))
        activity.screenshot("read_search.png")
    }

    @Test
    fun longPressSelectsAParagraphWhoseMenuCopiesAndSearchesIt() {
        val activity = open()
        val view = activity.binding.readView
        val t = SystemClock.uptimeMillis()
        // The finger is held for 1 s of looper time, long enough to count as a long press, which
        // selects a paragraph.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 150f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100f, 150f, 0))
        val menu = activity.textActionMenu
        assertTrue(menu.isShowing)
        val content = activity.page().contentTextView
        val selected = ReadBook.curTextChapter!!.text.substring(content.highlight!!)
        assertTrue(selected.startsWith("第2章第") && selected.endsWith("一行放不下。"))
        val items = PopupActionMenuBinding.bind(menu.contentView).recyclerView
        // The popup's list is measured and laid out by hand so that its item views exist and can
        // be read.
        items.measure(0, 0)
        items.layout(0, 0, 1000, 100)
        assertEquals(listOf("复制", "分享", "书内搜索", "词典", "分享图片", "书签"), (0 until items.childCount).map { (items.getChildAt(it) as TextView).text })
        // Child 0 is 复制, which puts the selection on the clipboard and closes the menu.
        items.getChildAt(0).performClick()
        val clip = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
        assertEquals(selected, clip.primaryClip!!.getItemAt(0).text)
        assertTrue(!menu.isShowing && content.highlight == null)
        // searching the selection lists its hits
        activity.searchInBook("第3章第12段")
        waitFor { activity.binding.searchMenu.findViewById<ListView>(R.id.lv_search_result)!!.count == 1 }
    }

    @Test
    fun changeSourceMovesTheBookWithItsProgress() {
        val activity = open()
        // One page forward, so the progress to carry over is past 0.
        tap(activity.binding.readView, 300f)
        val pos = ReadBook.durChapterPos
        val newBook = Book(bookUrl = "https://site/三体", origin = "https://site", name = "三体", author = "刘慈欣")
        // the new source has a preface first, so the chapter read moves to index 2
        val toc = listOf("序", "第1章", "第2章", "第3章").mapIndexed { i, title ->
            BookChapter("n$i", title, bookUrl = newBook.bookUrl, index = i)
        }
        // Only the target chapter is cached, so opening it needs no download.
        BookHelp.saveText(newBook, toc[2], "新书源的第2章")
        activity.viewModel.changeTo(newBook, toc)
        waitFor { ReadBook.curTextChapter?.chapter?.bookUrl == newBook.bookUrl }
        assertEquals("第2章", activity.page().tvHeaderLeft.text)
        val moved = appDb.bookDao.getBook(newBook.bookUrl)!!
        assertEquals(2, moved.durChapterIndex)
        assertEquals(pos, moved.durChapterPos)
        // The old book and its chapters are removed, and the new source's four chapters are
        // stored.
        assertEquals(null, appDb.bookDao.getBook(book.bookUrl))
        assertEquals(0, appDb.bookChapterDao.getChapterList(book.bookUrl).size)
        assertEquals(4, appDb.bookChapterDao.getChapterList(newBook.bookUrl).size)
    }

    @Test
    fun selectionMenuLooksUpTheWordInTheDictionary() {
        // A local book site serves the dictionary page. It is stopped in finally even if an
        // assertion fails.
        val site = BookSite().start()
        try {
            // The {{key}} in the URL stands for the looked-up word. The second rule is disabled
            // and must not be offered.
            appDb.dictRuleDao.insert(
                DictRule("站点词典", "${site.baseUrl}/dict?word={{key}}", ".def@text"),
                DictRule("停用", "${site.baseUrl}/none", "", enabled = false),
            )
            val activity = open()
            activity.onTextSelected("水滴", 0, 0)
            val items = PopupActionMenuBinding.bind(activity.textActionMenu.contentView).recyclerView
            items.measure(0, 0)
            items.layout(0, 0, 1000, 100)
            // Child 3 is 词典, following the menu order asserted in the long-press test.
            items.getChildAt(3).performClick()
            // the enabled rule's answer, read by its show rule from the stand-in's dictionary page
            waitFor { compose.onAllNodesWithText("水滴：共2字", substring = true).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("水=U+6C34，滴=U+6EF4", substring = true).assertExists()
            compose.onNodeWithText("站点词典").assertExists()
            compose.onNodeWithText("停用").assertDoesNotExist()
        } finally {
            site.stop()
        }
    }

}
