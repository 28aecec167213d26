/*
 * Moves a shelf book from source a of the stub book site to source b. It checks that the reading
 * position, group, shelf status and chapter list carry over, and that the source and book scores
 * change. Before each test, sources imports both site sources, clears the shared ReadBook state
 * and stores the book at chapter index 2 in group 4. The change starts either from the info
 * screen's change-source row or from the reader menu. The target is then chosen from a Compose
 * list by its label through pick.
 */
package io.legado.app.ui.book.manage

import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.legado.app.R
import io.legado.app.constant.BookType
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.help.config.SourceConfig
import io.legado.app.importSiteSources
import io.legado.app.model.ReadBook
import io.legado.app.ui.book.info.BookInfoActivity
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.booksite.BookSite

/** Change source: a shelf book of site a moves to site b with its place, from the info and from the reader's menu. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChangeSourceTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val site = BookSite().start()
    /**
     * These are getters, so they are built from the base URL of the site this instance started.
     */
    private val oldUrl get() = "${site.baseUrl}/a/book/0"
    private val newUrl get() = "${site.baseUrl}/b/book/0"

    @Before
    fun sources() {
        importSiteSources(site, true, true)
        // ReadBook is a shared object, so a book or chapter left by an earlier test is cleared
        // before this one.
        ReadBook.book = null
        ReadBook.curTextChapter = null
        appDb.bookDao.insert(
            Book(bookUrl = oldUrl, origin = "${site.baseUrl}/a", originName = "站点甲", name = "青云记", author = "作者1",
                durChapterIndex = 2, durChapterTitle = "第3章 青云记", group = 4)
        )
    }

    @After
    fun stop() = site.stop()

    /**
     * Waits up to 30 seconds for the label to appear, then clicks it; onNodeWithText needs exactly
     * one matching node.
     */
    private fun pick(text: String) {
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text).performClick()
    }

    @Test
    fun infoChangesSourceKeepingPlaceAndShelf() {
        val info = Robolectric.buildActivity(BookInfoActivity::class.java, Intent().putExtra("bookUrl", oldUrl)).setup().visible().get()
        waitFor { info.binding.tvToc.text.toString() == "目录：共 20 章" }
        info.binding.tvChangeSource.performClick()
        pick("站点乙 (测试,接口)")
        // The origin label switching to site b marks the end of the change.
        waitFor { info.binding.tvOrigin.text.toString() == "来源：站点乙" }
        // The old record is removed. A new record keyed by site b's URL keeps chapter index 2 and
        // group 4, has the notShelf bit of type clear, and holds the 20 fetched chapters.
        assertNull(appDb.bookDao.getBook(oldUrl))
        val moved = appDb.bookDao.getBook(newUrl)!!
        assertEquals(2, moved.durChapterIndex)
        assertEquals(4L, moved.group)
        assertEquals(0, moved.type and BookType.notShelf)
        assertEquals(20, appDb.bookChapterDao.getChapterList(newUrl).size)
        // Choosing site b raises its source score to 1.
        assertEquals(1, SourceConfig.getSourceScore("${site.baseUrl}/b"))
    }

    @Test
    fun readerMenuGoesOnPastASourceWithoutTheBook() {
        // a third source that answers nothing, rated above site b so it is listed and tried first
        val dead = appDb.bookSourceDao.getBookSource("${site.baseUrl}/b")!!.copy(bookSourceUrl = "${site.baseUrl}/c", bookSourceName = "站点丙", customOrder = 2, searchUrl = "/c/search?key={{key}}")
        appDb.bookSourceDao.insert(dead)
        // Site c is scored 3 only for an unrelated book. The final checks find c's score for this
        // book at -1 and b's at 1, so c was tried, came back empty and was passed over.
        SourceConfig.setBookScore(dead.bookSourceUrl, "别的书", "某人", 3)
        // The info activity loads the 20 chapters into the database before the reader opens the
        // same book.
        val info = Robolectric.buildActivity(BookInfoActivity::class.java, Intent().putExtra("bookUrl", oldUrl)).setup().get()
        waitFor { info.binding.tvToc.text.toString() == "目录：共 20 章" }
        val reader = Robolectric.buildActivity(ReadBookActivity::class.java, Intent().putExtra("bookUrl", oldUrl)).setup().visible().get()
        // Site a's text for the third chapter contains "第1段"; after the change the same chapter
        // shows site b's "乙站第1段".
        waitFor { ReadBook.curTextChapter?.text?.contains("青云记，第3章 青云记，第1段。") == true }
        // runMenuIn shows the reader menu so that its change-source view can be clicked.
        reader.binding.readMenu.runMenuIn()
        reader.binding.readMenu.findViewById<TextView>(R.id.tv_change_source)!!.performClick()
        // Picking site c, which has no copy of the book, must still end on site b with the chapter
        // list stored.
        pick("站点丙 (测试,接口)")
        waitFor { ReadBook.curTextChapter?.text?.contains("青云记，第3章 青云记，乙站第1段。") == true }
        assertEquals(newUrl, ReadBook.book!!.bookUrl)
        assertNull(appDb.bookDao.getBook(oldUrl))
        assertEquals(-1, SourceConfig.getBookScore(dead.bookSourceUrl, "青云记", "作者1"))
        assertEquals(1, SourceConfig.getBookScore("${site.baseUrl}/b", "青云记", "作者1"))
        assertTrue(appDb.bookChapterDao.getChapterList(newUrl).size == 20)
    }
}
