/*
 * Covers custom book tags across the shelf's tag bar and the tag management screen, using the real
 * database under Robolectric. Before each test, seed clears every table and inserts two books with
 * no tag. The first test reaches the manage screen through the intent the shelf's tag button
 * starts. It creates a tag, gives it to one book, then restarts the main activity and filters the
 * shelf by it. The second test writes tags straight through bookDao and checks hiding and
 * deleting. Results are read from the database and BookshelfTags inside waitFor loops, because the
 * screens save their changes asynchronously.
 */
package io.legado.app.ui.main.bookshelf

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.passStartChecks
import io.legado.app.ui.main.MainActivity
import io.legado.app.ui.main.bookshelf.style1.BookshelfFragment1
import io.legado.app.ui.main.bookshelf.style1.books.BooksFragment
import io.legado.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Tags, from the shelf's tag bar to the tag screen and back. */
@RunWith(RobolectricTestRunner::class)
class BookshelfTagTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun seed() {
        passStartChecks()
        appDb.clearAllTables()
        appDb.bookDao.insert(Book("u1", name = "三体", author = "刘慈欣"), Book("u2", name = "活着", author = "余华"))
    }

    /**
     * Sixteen rounds of a 50 ms sleep followed by draining the main looper, about 800 ms in all.
     * This lets results posted from other threads run.
     */
    private fun idle() = repeat(16) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * This only reports whether the text exists and asserts nothing, so it can sit inside waitFor.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun tagGivenToBooksIsStoredAndFiltersTheShelf() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { shown("书架标签") }
        compose.onNodeWithText("书架标签").performClick()
        // Robolectric only records the intent the tag button starts, so the manage screen is built
        // from it by hand.
        val intent = shadowOf(main.get()).nextStartedActivity
        val manage = Robolectric.buildActivity(BookshelfTagManageActivity::class.java, intent).setup()
        // The shelf is stopped while the manage screen is in front, so main.restart() later brings
        // it back through its normal lifecycle.
        main.pause().stop()
        waitFor { shown("新建标签") }
        // a new tag, given to 三体
        compose.onNodeWithText("新建标签").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("科幻")
        compose.onNodeWithText("OK").performClick()
        // Lets the new tag be saved and its row drawn before 三体 is tapped.
        idle()
        compose.onNodeWithText("三体").performClick()
        compose.onNodeWithText("确定").performClick()
        // "1 本" appears once exactly one book carries the new tag.
        waitFor { shown("1 本") }
        assertEquals("科幻", appDb.bookDao.getBook("u1")!!.customTag)
        assertNull(appDb.bookDao.getBook("u2")!!.customTag)
        manage.pause().stop().destroy()
        // back on the shelf, the tag filters the books
        main.restart().resume()
        waitFor { shown("科幻") }
        compose.onNodeWithText("科幻").performClick()
        // Filtering by 科幻 hides 活着, the book with no tag.
        waitFor { !shown("活着") }
        val page = main.get().supportFragmentManager.fragments.filterIsInstance<BookshelfFragment1>().single()
            .childFragmentManager.fragments.filterIsInstance<BooksFragment>().single()
        assertTrue(shown("三体"))
        // composeItems still holds both books while only 三体 is shown, so the tag filter acts on
        // what is drawn, not on this list.
        assertEquals(2, page.composeItems.size)
    }

    @Test
    fun hiddenTagLeavesTheBarAndDeleteTakesItFromTheBooks() {
        // customTag holds several tags joined by a comma; u1 has two, u2 has one.
        appDb.bookDao.updateCustomTag("u1", "科幻,经典")
        appDb.bookDao.updateCustomTag("u2", "经典")
        Robolectric.buildActivity(BookshelfTagManageActivity::class.java).setup()
        // "2 本" shows once 经典 is counted on both books.
        waitFor { shown("2 本") }
        // the first tag's switch off: the shelf's tag bar leaves it out
        compose.onAllNodes(isOn())[0].performClick()
        // -1L is the id of the "all" group, the same one the shelf pager uses.
        waitFor { !BookshelfTags.isVisible(-1L, "科幻") }
        assertTrue(BookshelfTags.isVisible(-1L, "经典"))
        // deleting 经典 takes it from both books
        compose.onAllNodesWithText("删除").fetchSemanticsNodes().size.let { assertEquals(2, it) }
        // There is one 删除 per tag, in list order, so index 1 is 经典.
        compose.onAllNodesWithText("删除")[1].performClick()
        // With its only tag gone, u2's customTag becomes null rather than an empty string, while
        // u1 keeps the rest of its list.
        waitFor { appDb.bookDao.getBook("u2")!!.customTag == null }
        assertEquals("科幻", appDb.bookDao.getBook("u1")!!.customTag)
    }
}
