/*
 * Runs the book info screen's toolbar menu against a local stub book site and checks what each
 * action changes: the clipboard, the stored book, the cached chapter text and the stored source.
 * One test runs every action in turn on a single activity. Later steps therefore depend on the
 * chapter list that the first wait shows is loaded. The two variable actions open a
 * VariableDialog, whose Compose content setInDialog fills in and confirms through the empty
 * compose rule.
 */
package io.legado.app.ui.book.info

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.help.book.BookHelp
import io.legado.app.importSiteSources
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import io.legado.app.ui.widget.dialog.VariableDialog
import io.legado.app.waitFor
import org.robolectric.annotation.GraphicsMode
import stubs.booksite.BookSite

/** The info screen's menu: copy URLs, can-update, clear cache, book and source variables. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BookInfoMenuTest {

    /**
     * The empty rule attaches to whatever Compose hierarchy the Robolectric-built activity shows,
     * which is how the dialog's text field and confirm button are found.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Each test instance starts its own stub site and stop shuts it down, so every URL in the test
     * is built from this instance's base URL.
     */
    private val site = BookSite().start()

    @After
    fun stop() = site.stop()

    /**
     * Waits for the fragment first and then up to 30 seconds for the "确定" node, because the
     * Compose content appears after the fragment is attached. It returns only after the dialog has
     * gone, so the caller's database wait runs after the value has been submitted.
     */
    private fun setInDialog(activity: BookInfoActivity, value: String) {
        waitFor { activity.supportFragmentManager.fragments.any { it is VariableDialog } }
        compose.waitUntil(30_000) { compose.onAllNodesWithText("确定").fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextReplacement(value)
        compose.onNodeWithText("确定").performClick()
        waitFor { activity.supportFragmentManager.fragments.none { it is VariableDialog } }
    }

    @Test
    fun menuActionsChangeTheStoredBookAndSource() {
        // The site's sources are imported so that the book's origin, site a, exists as a stored
        // source; the last step reads it back by that URL.
        importSiteSources(site, true, false)
        val context = ApplicationProvider.getApplicationContext<Context>()
        val bookUrl = "${site.baseUrl}/a/book/2"
        appDb.bookDao.insert(Book(bookUrl = bookUrl, origin = "${site.baseUrl}/a", name = "白云记", author = "作者3"))
        val info = Robolectric.buildActivity(BookInfoActivity::class.java, Intent().putExtra("bookUrl", bookUrl)).setup().visible().get()
        // The count of 20 chapters shows that the table of contents was fetched, so the chapter at
        // index 0 used below exists.
        waitFor { info.binding.tvToc.text.toString() == "目录：共 20 章" }
        val menu = info.binding.titleBar.toolbar.menu
        val clip = context.getSystemService(ClipboardManager::class.java)!!

        // Each copy replaces the primary clip, so item 0 is read straight after each action: the
        // TOC URL is the book URL plus "/toc".
        menu.performIdentifierAction(R.id.menu_copy_toc_url, 0)
        assertEquals("$bookUrl/toc", clip.primaryClip!!.getItemAt(0).text.toString())
        menu.performIdentifierAction(R.id.menu_copy_book_url, 0)
        assertEquals(bookUrl, clip.primaryClip!!.getItemAt(0).text.toString())

        menu.performIdentifierAction(R.id.menu_can_update, 0)
        // A single toggle must leave both the stored canUpdate flag and the menu item's check
        // cleared.
        waitFor { !appDb.bookDao.getBook(bookUrl)!!.canUpdate && !menu.findItem(R.id.menu_can_update).isChecked }

        val book = appDb.bookDao.getBook(bookUrl)!!
        val chapter = appDb.bookChapterDao.getChapter(bookUrl, 0)!!
        // Text is cached first so that clear-cache has something to remove; getContent returning
        // null shows the file is gone.
        BookHelp.saveText(book, chapter, "缓存的正文")
        menu.performIdentifierAction(R.id.menu_clear_cache, 0)
        waitFor { BookHelp.getContent(book, chapter) == null }

        menu.performIdentifierAction(R.id.menu_set_book_variable, 0)
        setInDialog(info, "书的变量")
        waitFor { appDb.bookDao.getBook(bookUrl)!!.customVariable == "书的变量" }

        // The source variable goes to the BookSource whose URL is the book's origin, not to the
        // book.
        menu.performIdentifierAction(R.id.menu_set_source_variable, 0)
        setInDialog(info, "源的变量")
        waitFor { appDb.bookSourceDao.getBookSource("${site.baseUrl}/a")!!.variable == "源的变量" }
    }
}
