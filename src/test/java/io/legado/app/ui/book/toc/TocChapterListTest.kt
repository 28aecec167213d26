/*
 * Drives the table-of-contents activity under Robolectric against the app database. The first test
 * seeds a book of 81 entries split into volumes, a title replace rule and one cached chapter. It
 * then checks which titles the compose list shows, where the list opens and how a volume folds.
 * The second test makes a bookmark in the reader by a long press, then finds, searches and taps it
 * on the TOC's bookmark tab, reading back the result intent. The compose rule is empty: activities
 * are built by Robolectric, and the rule only queries and clicks their compose content.
 */
package io.legado.app.ui.book.toc

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import io.legado.app.databinding.PopupActionMenuBinding
import io.legado.app.model.ReadBook
import io.legado.app.ui.book.read.openReader
import io.legado.app.ui.book.read.shelveLocalBook
import io.legado.app.waitFor
import kotlinx.coroutines.test.StandardTestDispatcher
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.ReplaceRule
import io.legado.app.help.book.BookHelp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The TOC's chapter list (titles through the title rules, cached marks, volumes that fold, opened at the current chapter) and its bookmarks. */
@RunWith(RobolectricTestRunner::class)
class TocChapterListTest {

    // effects go on on the main thread after their IO work, as in the app (with the default test dispatcher they go on on
    // the IO thread, and the bookmark list would scroll from there)
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * Counts matches instead of asserting one, so it never throws when no node or several nodes
     * carry the exact text. That makes it safe to call repeatedly inside waitUntil.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Wipes every table after each test so books, chapters, rules and bookmarks written here do
     * not reach the next test.
     */
    @After
    fun clear() = appDb.clearAllTables()

    @Test
    fun titlesMarksFoldedVolumesAndTheCurrentChapter() {
        // Cleared before seeding too, so the book, chapters and rule inserted below are the only
        // rows the activity can load.
        appDb.clearAllTables()
        // durChapterIndex 60 makes chapter 60 the current one, which is the entry the list is
        // expected to open on.
        val book = Book(bookUrl = "https://example.com/toc/1", origin = "https://example.com", name = "卷书", author = "某人", durChapterIndex = 60)
        // Indices 0, 40 and 80 become volumes titled 第1卷, 第2卷 and 第3卷 (i / 40 + 1). Every other
        // index is a chapter such as 第60章【广告】, giving 3 volumes and 78 chapters.
        val chapters = (0..80).map { i ->
            if (i % 40 == 0) BookChapter(url = "v$i", title = "第${i / 40 + 1}卷", isVolume = true, bookUrl = book.bookUrl, index = i)
            else BookChapter(url = "c$i", title = "第${i}章【广告】", bookUrl = book.bookUrl, index = i)
        }
        appDb.bookDao.insert(book)
        appDb.bookChapterDao.insert(*chapters.toTypedArray())
        // A plain-text rule with title scope, limited to this book's name, that removes 【广告】, so
        // 第60章【广告】 should be listed as 第60章.
        appDb.replaceRuleDao.insert(ReplaceRule(name = "去广告", pattern = "【广告】", isRegex = false, scopeTitle = true, scope = "卷书"))
        // Deleting the book's cache first means only the chapter saved on the next line can carry
        // the ✓ cached mark.
        BookHelp.getCacheDir(book).deleteRecursively()
        BookHelp.saveText(book, chapters[60], "正文")
        // The activity finds the book by the bookUrl extra, so the key must match the inserted
        // book's URL.
        Robolectric.buildActivity(TocActivity::class.java, Intent().putExtra("bookUrl", book.bookUrl)).setup().visible()

        // opened at the current chapter of the second volume, its title cleaned and marked cached
        compose.waitUntil(30_000) { shown("第60章 ✓") }
        // Volume 1 sits at index 0, far above chapter 60, so no node for it exists while the list
        // is opened at the current chapter.
        assertEquals(false, shown("第1卷"))

        // An exact match on 第1章 can only hit the cleaned title, and that chapter is off screen for
        // the same reason.
        compose.onNodeWithText("第1章").assertDoesNotExist()

        // ⤒ scrolls to the top, where the first volume header appears expanded (▾) with its first
        // chapter under it.
        compose.onNodeWithText("⤒").performClick()
        compose.waitUntil(30_000) { shown("▾ 第1卷") && shown("第1章") }
        // Tapping the header folds volume 1: its arrow turns to ▸ and its chapters disappear.
        // Volume 2's header, now right below, still shows as expanded.
        compose.onNodeWithText("▾ 第1卷").performClick()
        compose.waitUntil(30_000) { shown("▸ 第1卷") && shown("▾ 第2卷") && !shown("第1章") }
    }

    @Test
    fun aBookmarkMadeInTheReaderListsAndSearches() {
        // durChapterIndex 1 opens the reader on the second chapter, so the press at (100, 150)
        // lands in that chapter's text.
        val book = Book(bookUrl = "local://书签.txt", origin = "local", name = "书签书", author = "某人", durChapterIndex = 1)
        shelveLocalBook(book, "第一章的正文。", "第二章的第一段。\n第二章的第二段。")
        val reader = openReader(book.bookUrl).get()
        // a long press selects a paragraph; its menu keeps it as a bookmark
        val t = SystemClock.uptimeMillis()
        // A long press is made of a DOWN event, one second of main-looper time so the press delay
        // passes, then an UP event stamped 1000 ms later at the same point.
        reader.binding.readView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 150f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        reader.binding.readView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100f, 150f, 0))
        // highlight is a range of indices into the current chapter's text. Its first index is what
        // the TOC must return later as chapterPos.
        val place = reader.binding.readView.curPage.binding.contentTextView.highlight!!
        val selected = ReadBook.curTextChapter!!.text.substring(place)
        // The selected text is passed as the failure message, so a wrong selection shows what was
        // picked.
        assertTrue(selected, selected.startsWith("第二章的"))
        // The action menu's list is measured and laid out by hand so its item views exist before
        // childCount is read. The item whose text is 书签 is then clicked.
        val items = PopupActionMenuBinding.bind(reader.textActionMenu.contentView).recyclerView.apply { measure(0, 0); layout(0, 0, 1000, 100) }
        (0 until items.childCount).map { items.getChildAt(it) as TextView }.single { it.text == "书签" }.performClick()
        // Waits until the bookmark row for this book's name and author is in the database before
        // the TOC is opened.
        waitFor { appDb.bookmarkDao.getByBook(book.name, book.author).isNotEmpty() }

        // The TOC is kept as an activity object so its result intent can be read after the tap at
        // the end.
        val toc = Robolectric.buildActivity(TocActivity::class.java, Intent().putExtra("bookUrl", book.bookUrl)).setup().visible().get()
        // Switches to the bookmark tab.
        compose.onNodeWithText("书签").performClick()
        compose.waitUntil(30_000) { shown(selected) }
        // searched by its chapter's name
        val search = compose.onNode(hasSetTextAction() and hasText("搜索"))
        // The selected text starts with 第二章的, so neither 第1章 nor 第2章 occurs in it. Hiding on 第1章
        // and showing again on 第2章 shows the search matches the bookmark's chapter name, not its
        // text.
        search.performTextInput("第1章")
        compose.waitUntil(30_000) { !shown(selected) }
        search.performTextReplacement("第2章")
        compose.waitUntil(30_000) { shown(selected) }
        // a tap gives its place back, as a chapter's does
        compose.onNodeWithText(selected).performClick()
        // Tapping the bookmark sets the result to chapter index 1 and chapterPos equal to the
        // start of the highlighted range, the same shape a chapter tap returns.
        assertEquals(1, shadowOf(toc).resultIntent.getIntExtra("index", -1))
        assertEquals(place.first, shadowOf(toc).resultIntent.getIntExtra("chapterPos", -1))
    }
}
