/*
 * Tests the Compose info page against a local BookSite server. The first test opens
 * BookInfoActivity from extras like those of a search result and launches the Compose page from
 * its menu. It then, in order, copies the book URL, edits and saves the quick actions, adds the
 * book to the shelf, turns updates off, and returns a TOC result so the reader opens at that
 * chapter. The second test stores the quick actions in preferences first and checks that the page
 * shows them. stop() stops the server and clears the database after each test.
 */
package io.legado.app.ui.book.info

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import io.legado.app.R
import io.legado.app.constant.BookType
import io.legado.app.data.appDb
import io.legado.app.importSiteSources
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.book.toc.TocActivity
import io.legado.app.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.booksite.BookSite

/** The Compose info page, opened from the info screen's menu: copy, can-update, shelf, and a TOC pick that opens the reader there. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BookInfoComposeTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val site = BookSite().start()

    @After
    fun stop() {
        site.stop()
        appDb.clearAllTables()
    }

    /**
     * True when at least one node has exactly this text.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun composeInfoOpensTheBookAndItsActionsWork() {
        importSiteSources(site, true, false)
        val context = ApplicationProvider.getApplicationContext<Context>()
        val bookUrl = "${site.baseUrl}/a/book/2"
        // The extras describe the book fully, so it need not be in the database before the page
        // opens.
        val search = Intent().putExtra("bookUrl", bookUrl).putExtra("origin", "${site.baseUrl}/a")
            .putExtra("originName", "站点甲").putExtra("name", "白云记").putExtra("author", "作者3")
        val info = Robolectric.buildActivity(BookInfoActivity::class.java, search).setup().get()
        info.binding.titleBar.toolbar.menu.performIdentifierAction(R.id.menu_compose_info, 0)
        val page = Robolectric.buildActivity(BookInfoComposeActivity::class.java, shadowOf(info).nextStartedActivity).setup().visible().get()
        waitFor { shown("目录：共 20 章") }
        assertEquals(true, shown("白云记") && shown("作者：作者3"))

        compose.onNodeWithText("拷贝书籍URL").performScrollTo().performClick()
        val clip = context.getSystemService(ClipboardManager::class.java)!!
        // The copied URL is read back from the system clipboard.
        assertEquals(bookUrl, clip.primaryClip!!.getItemAt(0).text.toString())

        // the quick actions: "刷新目录" moved first under an alias, kept for the next page
        compose.onNodeWithText("编辑快捷操作").performScrollTo().performClick()
        // The second move-up button lifts the second action to the top, so refreshToc comes first.
        compose.onAllNodesWithText("上移")[1].performScrollTo().performClick()
        // The first text field is taken as the alias of the action now first, refreshToc.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("重载目录")
        compose.onNodeWithText("完成").performScrollTo().performClick()
        compose.waitUntil(30_000) { shown("重载目录") && !shown("刷新目录") }
        val quick = PreferenceManager.getDefaultSharedPreferences(context).getString("bookInfoQuickActions", null).orEmpty()
        // The list is kept as a JSON array of id and alias pairs under bookInfoQuickActions, and
        // it must now begin with the renamed refreshToc.
        assertTrue(quick, quick.startsWith("""[["refreshToc","重载目录"],["refresh",""]"""))

        compose.onNodeWithText("加入书架").performScrollTo().performClick()
        waitFor { shown("已在书架") }
        assertEquals(0, appDb.bookDao.getBook(bookUrl)!!.type and BookType.notShelf)

        // The only toggleable node is taken as the can-update switch; turning it off writes
        // canUpdate false.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        waitFor { appDb.bookDao.getBook(bookUrl)?.canUpdate == false }

        compose.onNodeWithText("目录").performScrollTo().performClick()
        waitFor { shadowOf(page).peekNextStartedActivity() != null }
        val toc = shadowOf(page).nextStartedActivity
        assertEquals(TocActivity::class.java.name, toc.component!!.className)
        // Returns a TOC pick of chapter 5 at position 12 by hand, in place of TocActivity
        // finishing.
        shadowOf(page).receiveResult(toc, Activity.RESULT_OK, Intent().putExtra("index", 5).putExtra("chapterPos", 12))
        waitFor { shadowOf(page).peekNextStartedActivity() != null }
        assertEquals(ReadBookActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        val stored = appDb.bookDao.getBook(bookUrl)!!
        // The pick is stored as durChapterIndex and durChapterPos by the time the reader is
        // started.
        assertEquals(5 to 12, stored.durChapterIndex to stored.durChapterPos)
    }

    @Test
    fun composeInfoShowsTheKeptQuickActions() {
        importSiteSources(site, true, false)
        val context = ApplicationProvider.getApplicationContext<Context>()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("bookInfoQuickActions", """[["refreshToc","重载目录"]]""").commit()
        val intent = Intent(context, BookInfoComposeActivity::class.java)
            .putExtra("bookUrl", "${site.baseUrl}/a/book/2").putExtra("origin", "${site.baseUrl}/a")
            .putExtra("originName", "站点甲").putExtra("name", "白云记").putExtra("author", "作者3")
        // The page is opened directly with the same extras, without going through the info screen.
        Robolectric.buildActivity(BookInfoComposeActivity::class.java, intent).setup().visible()
        waitFor { shown("目录：共 20 章") }
        // The stored alias is shown in place of the default label.
        assertTrue(shown("重载目录") && !shown("刷新目录"))
    }
}
