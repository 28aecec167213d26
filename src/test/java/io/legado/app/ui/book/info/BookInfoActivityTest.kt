/*
 * Runs the book info screen against a local BookSite server whose sources are imported at the
 * start of each test. One test goes from the main screen's search through a result card to the
 * info screen, the shelf and the reader. The other two store a site book directly and check how a
 * chapter picked in the TOC, or reached in the reader, becomes the book's stored place and the
 * reader's next start. The private waitFor idles Compose between checks, and read() opens the
 * reader from the read button and waits for the given chapter. ReadBook is a shared object, so its
 * current chapter is reset wherever a wait depends on it.
 */
package io.legado.app.ui.book.info

import io.legado.app.screenshot
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import io.legado.app.R
import io.legado.app.constant.BookType
import io.legado.app.data.appDb
import io.legado.app.help.book.BookHelp
import io.legado.app.model.ReadBook
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.book.toc.TocActivity
import io.legado.app.data.entities.Book
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.legado.app.importSiteSources
import io.legado.app.passStartChecks
import io.legado.app.ui.book.search.SearchActivity
import io.legado.app.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import stubs.booksite.BookSite

/** A book of the stand-in site found by a search: its info, the shelf, and the reader at its chapter. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BookInfoActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Started when the test instance is created and stopped in stop(); each test builds its book
     * URLs from its baseUrl.
     */
    private val site = BookSite().start()

    @After
    fun stop() = site.stop()

    /**
     * Idles Compose before each check and sleeps 10 ms between rounds, failing after 1500 rounds.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(1500) {
            compose.waitForIdle()
            if (check()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun View.find(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    @Test
    fun searchResultOpensInfoThenShelfThenReaderWithFetchedChapter() {
        importSiteSources(site, true, false)
        // Clears reader state left by an earlier test so the later wait only matches the chapter
        // this run loads.
        ReadBook.book = null
        ReadBook.curTextChapter = null
        passStartChecks()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.searchButton.performClick()
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
        search.binding.searchView.setQuery("青云记", true)
        var card: View? = null
        // The search results are Compose content inside a view; the card is found through the View
        // tree, and the click goes to its parent.
        waitFor { card = search.binding.composeResults.find("青云记"); card != null }
        (card!!.parent as View).performClick()

        val info = Robolectric.buildActivity(BookInfoActivity::class.java, shadowOf(search).nextStartedActivity).setup().visible().get()
        // the intro is rendered after the TOC shows
        waitFor { info.binding.tvToc.text.toString() == "目录：共 20 章" && info.binding.tvIntroContainer.find("青云记是作者1写的玄幻故事。") != null }
        assertEquals("青云记", info.binding.tvName.text.toString())
        assertEquals("作者：作者1", info.binding.tvAuthor.text.toString())
        assertEquals("第1章 青云记", info.binding.tvTocFull.text.toString())
        info.screenshot("book_info.png")

        // The first search result is expected at index 0 under /a/book/.
        val bookUrl = "${site.baseUrl}/a/book/0"
        info.binding.tvShelf.performClick()
        waitFor { info.binding.tvShelf.text.toString() == "已在书架" }
        val stored = appDb.bookDao.getBook(bookUrl)!!
        // Adding the book to the shelf clears its notShelf bit.
        assertEquals(0, stored.type and BookType.notShelf)
        assertEquals(20, appDb.bookChapterDao.getChapterList(bookUrl).size)

        info.binding.tvRead.performClick()
        // The reader is started after the click returns, so the test waits until an activity has
        // been started.
        waitFor { shadowOf(info).peekNextStartedActivity() != null }
        val intent = shadowOf(info).nextStartedActivity
        assertEquals(bookUrl, intent.getStringExtra("bookUrl"))
        Robolectric.buildActivity(ReadBookActivity::class.java, intent).setup().visible()
        // ReadBook.curTextChapter is set once the reader has laid out a chapter of this book.
        waitFor { ReadBook.curTextChapter?.chapter?.bookUrl == bookUrl }
        // the chapter was fetched from the site and kept in the cache
        assertTrue(ReadBook.curTextChapter!!.text.contains("青云记，第1章 青云记，第1段。"))
        val chapter = appDb.bookChapterDao.getChapter(bookUrl, 0)!!
        // The cached file holds the whole chapter, including paragraphs after the one checked
        // above.
        assertTrue(BookHelp.getContent(stored, chapter)!!.contains("第5段"))
    }

    @Test
    fun tocPicksAChapterThatBecomesTheBooksPlaceAndTheReadersStart() {
        importSiteSources(site, true, false)
        val bookUrl = "${site.baseUrl}/a/book/1"
        // The book row is stored directly, so the info screen loads it from the database and
        // fetches the TOC from the site.
        appDb.bookDao.insert(Book(bookUrl = bookUrl, origin = "${site.baseUrl}/a", name = "赤云记", author = "作者2"))
        val info = Robolectric.buildActivity(BookInfoActivity::class.java, Intent().putExtra("bookUrl", bookUrl)).setup().get()
        waitFor { info.binding.tvToc.text.toString() == "目录：共 20 章" }
        // read before in this run: the reader holds the book at its first chapter
        read(info, 0)
        // The TOC is started for a result, and the chapter picked there comes back through
        // receiveResult.
        info.binding.tvTocView.performClick()
        waitFor { shadowOf(info).peekNextStartedActivityForResult() != null }
        val started = shadowOf(info).nextStartedActivityForResult
        val toc = Robolectric.buildActivity(TocActivity::class.java, started.intent).setup().get()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("第3章 赤云记").fetchSemanticsNodes().isNotEmpty() }
        // The third chapter has index 2.
        compose.onNodeWithText("第3章 赤云记").performClick()
        val shadowToc = shadowOf(toc)
        assertTrue(toc.isFinishing)
        // Hands the TOC's result code and intent back to the info screen by hand.
        shadowOf(info).receiveResult(started.intent, shadowToc.resultCode, shadowToc.resultIntent)
        waitFor { info.binding.tvTocFull.text.toString() == "第3章 赤云记" }
        // The pick is written to durChapterIndex and durChapterTitle, and read(info, 2) then
        // checks that the reader starts there.
        assertEquals(2, appDb.bookDao.getBook(bookUrl)!!.durChapterIndex)
        assertEquals("第3章 赤云记", appDb.bookDao.getBook(bookUrl)!!.durChapterTitle)
        read(info, 2)
    }

    @Test
    fun readingOnInTheReaderIsWhereTheNextReadStartsAndTheShelfKeepsTheBook() {
        importSiteSources(site, true, false)
        val bookUrl = "${site.baseUrl}/a/book/1"
        // read before it is on the shelf, as a book found in 发现
        appDb.bookDao.insert(Book(bookUrl = bookUrl, origin = "${site.baseUrl}/a", name = "赤云记", author = "作者2", type = BookType.notShelf))
        val controller = Robolectric.buildActivity(BookInfoActivity::class.java, Intent().putExtra("bookUrl", bookUrl)).setup()
        val info = controller.get()
        waitFor { info.binding.tvToc.text.toString() == "目录：共 20 章" }
        val reader = read(info, 0)
        // Pausing and stopping the info screen puts it in the background while the reader moves
        // on.
        controller.pause().stop()
        // The next-chapter button in the reader's menu moves to chapter index 1.
        reader.get().binding.readMenu.findViewById<View>(R.id.tv_next)!!.performClick()
        waitFor { ReadBook.curTextChapter?.title == "第2章 赤云记" }
        // The new place is saved asynchronously, so the test polls the database.
        waitFor { appDb.bookDao.getBook(bookUrl)!!.durChapterIndex == 1 }
        assertEquals("第2章 赤云记", appDb.bookDao.getBook(bookUrl)!!.durChapterTitle)
        reader.pause().stop().destroy()
        controller.restart().start().resume()
        // After a restart, the info screen shows the place the reader saved.
        assertEquals("第2章 赤云记", info.binding.tvTocFull.text.toString())
        info.binding.tvShelf.performClick()
        waitFor { info.binding.tvShelf.text.toString() == "已在书架" }
        // the TOC left without a pick keeps the place
        info.binding.tvTocView.performClick()
        waitFor { shadowOf(info).peekNextStartedActivityForResult() != null }
        // The TOC is never built, so no result comes back and no pick is applied.
        shadowOf(info).clearNextStartedActivities()
        controller.pause().stop().restart().start().resume()
        // The read time before reopening; a later time proves that the reader wrote the book
        // again.
        val readAt = appDb.bookDao.getBook(bookUrl)!!.durChapterTime
        // Pausing the reader makes it save its progress.
        read(info, 1).pause()
        waitFor { appDb.bookDao.getBook(bookUrl)!!.durChapterTime > readAt }
        val stored = appDb.bookDao.getBook(bookUrl)!!
        assertEquals(1, stored.durChapterIndex)
        // the reader's write keeps the book on the shelf
        assertEquals(0, stored.type and BookType.notShelf)
    }

    /** 阅读 opens the reader, which shows chapter [index] of the book. */
    private fun read(info: BookInfoActivity, index: Int): ActivityController<ReadBookActivity> {
        // the chapter shown is the one this reader lays out
        ReadBook.curTextChapter = null
        info.binding.tvRead.performClick()
        waitFor { shadowOf(info).peekNextStartedActivity() != null }
        // Built from the intent the info screen started, so the reader opens this book.
        val reader = Robolectric.buildActivity(ReadBookActivity::class.java, shadowOf(info).nextStartedActivity).setup().visible()
        // Clears the started activities so that a later read() waits only for its own start.
        shadowOf(info).clearNextStartedActivities()
        // Titles take the form 第N章 赤云记 with N one more than the index, so this wait only fits that
        // book.
        waitFor { ReadBook.curTextChapter?.title == "第${index + 1}章 赤云记" }
        return reader
    }

}
