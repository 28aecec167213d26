/*
 * Checks the main bookshelf against two groups and four books seeded through SQL and bookDao
 * before each test. The tests read what the shelf shows in two ways: from
 * BooksFragment.composeItems of the pager's current page, or from compose text nodes. Both are
 * polled with awaitEquals, because loading runs off the main thread. Covered are style 1 (a pager
 * with a page per group), style 2 (folders, chosen by the bookGroupStyle preference), the snapshot
 * kept for the first paint, and the confirmation on back.
 */
package io.legado.app.ui.main.bookshelf

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.preference.PreferenceManager
import android.widget.TextView
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.passStartChecks
import io.legado.app.ui.main.MainActivity
import io.legado.app.ui.main.bookshelf.compose.BookshelfSnapshotStore
import io.legado.app.ui.main.bookshelf.style1.BookshelfFragment1
import io.legado.app.ui.main.bookshelf.style1.books.BooksFragment
import io.legado.app.ui.widget.LockableViewPager
import io.legado.app.ui.widget.MainTopBarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import splitties.init.appCtx

/** The bookshelf page from the start, with books and groups the test puts into the database. */
@RunWith(RobolectricTestRunner::class)
class BookshelfTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each use fetches the preferences from appCtx at that moment.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(appCtx)

    @Before
    fun seed() {
        passStartChecks()
        appDb.clearAllTables()
        // `order` is an SQL keyword, hence the backquotes; 历史's bookSort of 2 is the setting the
        // style-1 test expects to sort by name.
        sql("insert into book_groups (groupId, groupName, `order`, `show`, bookSort) values (1, '玄幻', 1, 1, -1)")
        sql("insert into book_groups (groupId, groupName, `order`, `show`, bookSort) values (2, '历史', 2, 1, 2)")
        // durChapterTime gives the last-read order u4 (400), u1 (300), u3 (200), u2 (100), which
        // is the "all" order expected below. For u1, 10 chapters at index 2 leaves 10 − 2 − 1 = 7
        // unread.
        appDb.bookDao.insert(
            Book("u1", name = "斗破苍穹", author = "甲", group = 1, durChapterTime = 300, totalChapterNum = 10, durChapterIndex = 2),
            Book("u2", name = "明朝那些事儿", author = "乙", group = 2, durChapterTime = 100),
            Book("u3", name = "白夜行", author = "丙", group = 2, durChapterTime = 200),
            Book("u4", name = "未分组的书", author = "丁", durChapterTime = 400),
        )
    }

    private fun sql(sql: String) = appDb.openHelper.writableDatabase.execSQL(sql)

    /**
     * The activity goes through the whole setup lifecycle, then idle lets the first database
     * results reach the screen.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Flows run on IO and post back to the main thread. */
    private fun idle() = repeat(16) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls up to 1500 times, 20 ms apart plus looper work, and returns at the first match. On
     * timeout, the final assertEquals reports the last value seen.
     */
    private fun <T> awaitEquals(expected: T, actual: () -> T) {
        repeat(1500) { if (actual() == expected) return; Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(expected, actual())
    }

    /**
     * The result keeps this fixed list order, not screen order, so it proves which books are
     * present but not how they are sorted.
     */
    private fun shownNames(): List<String> = listOf("斗破苍穹", "明朝那些事儿", "白夜行", "未分组的书")
        .filter { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun style1ShowsEachGroupsBooksInItsSort() {
        val activity = start()
        val shelf = activity.supportFragmentManager.fragments.filterIsInstance<BookshelfFragment1>().single()
        // "all" first, newest read first; the unread count of 斗破苍穹 (10 chapters, at the 3rd) is 7
        awaitEquals(listOf("未分组的书", "斗破苍穹", "白夜行", "明朝那些事儿")) { currentNames(shelf) }
        compose.onNodeWithText("7").assertExists()
        // Index 2 is group 2 (历史), per the table in currentNames.
        shelf.pager().currentItem = 2
        // 历史 sorts by name (its own setting), in Chinese reading order
        awaitEquals(listOf("白夜行", "明朝那些事儿")) { currentNames(shelf) }
        // The top bar title shows the group's name and its book count.
        assertEquals("历史 · 2", shelf.requireView().findViewById<MainTopBarView>(R.id.top_bar)!!.title())
    }

    /**
     * Reads the title from the bar's first child, which must be a TextView.
     */
    private fun MainTopBarView.title() = (getChildAt(0) as TextView).text.toString()

    private fun BookshelfFragment1.pager() = requireView().findViewById<LockableViewPager>(R.id.view_pager_bookshelf)!!

    private fun currentNames(shelf: BookshelfFragment1): List<String> {
        // Maps the pager position to a group id: 0 is -1 ("all"), then the seeded groups 1 and 2.
        val groupId = listOf(-1L, 1L, 2L)[shelf.pager().currentItem]
        // first() throws if the page for that group has not been created yet; awaitEquals does not
        // catch this.
        val page = shelf.childFragmentManager.fragments.filterIsInstance<BooksFragment>().first { it.groupId == groupId }
        return page.composeItems.map { it.name }
    }

    @Test
    fun shownItemsAreKeptForTheNextFirstPaintAndTheDatabaseWins() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val shown = listOf("未分组的书", "斗破苍穹", "白夜行", "明朝那些事儿")
        // The snapshot stored under "books_-1_0" must list the four books in shown order before
        // the activity is destroyed.
        awaitEquals(shown) { BookshelfSnapshotStore.read("books_-1_0")?.map { it.name } }
        first.pause().stop().destroy()
        // the snapshot paints first, and what the database holds replaces it
        appDb.bookDao.delete(*appDb.bookDao.getAll().filter { it.bookUrl != "u4" }.toTypedArray())
        val shelf = start().supportFragmentManager.fragments.filterIsInstance<BookshelfFragment1>().single()
        awaitEquals(listOf("未分组的书")) { currentNames(shelf) }
    }

    @Test
    fun backAsksOnceBeforeTheAppCloses() {
        val activity = start()
        // Two back presses show only one dialog; the second press does not stack another.
        repeat(2) { activity.onBackPressedDispatcher.onBackPressed() }
        idle()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun style2ShowsGroupsAsFoldersAndOpensThem() {
        // commit() writes the value synchronously, so it is stored before start() builds the
        // activity.
        prefs.edit().putInt("bookGroupStyle", 1).commit()
        start()
        // the root: the folders, then the book in no group
        awaitEquals(listOf("未分组的书")) { shownNames() }
        compose.onNodeWithText("玄幻").assertExists()
        compose.onNodeWithText("历史").performClick()
        // shownNames keeps list order, so this checks that both 历史 books are present, not how they
        // are sorted.
        awaitEquals(listOf("明朝那些事儿", "白夜行")) { shownNames() }
        // Inside the 历史 folder, the 玄幻 folder no longer shows.
        compose.onAllNodesWithText("玄幻").assertCountEquals(0)
    }
}
