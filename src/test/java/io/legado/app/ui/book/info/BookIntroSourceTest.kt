/*
 * Tests the book info screen against a source and book stored directly in the database, with no
 * site running. It covers the intro rendered as Markdown, the source's login and custom-button
 * scripts, and the characters row. store resets all tables and inserts one source, one book and
 * one chapter before each test, and clear wipes them afterwards. open builds a new visible
 * activity for that book. The source's loginUrl and its button's action are script snippets that
 * read the book. The toast each one leaves therefore shows which book the script received.
 */
package io.legado.app.ui.book.info

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookSource
import io.legado.app.ui.book.character.BookCharacterManageActivity
import io.legado.app.ui.widget.dialog.PhotoDialog
import io.legado.app.waitFor
import io.noties.markwon.ext.tables.TableRowSpan
import io.noties.markwon.image.AsyncDrawableSpan
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The book info's Markdown intro (a picture tap opens it), and the source's login and custom button scripts. */
@RunWith(RobolectricTestRunner::class)
class BookIntroSourceTest {

    /**
     * The picture is never checked as loaded; only its URL is compared, as the src argument handed
     * to PhotoDialog.
     */
    private val picture = "http://127.0.0.1:9/pic.png"

    @Before
    fun store() {
        appDb.clearAllTables()
        appDb.bookSourceDao.insert(
            BookSource(
                bookSourceUrl = "https://src.example", bookSourceName = "某源",
                loginUrl = "@js:'登录了 ' + book.name",
                loginUi = """[{"name":"账号","type":"text"},{"name":"签到","type":"button","action":"'签到 ' + book.author"}]""",
            )
        )
        // The intro holds one of each thing the first test looks for: a heading, an image, a
        // two-column table and a raw HTML bold tag.
        val book = Book(
            bookUrl = "https://src.example/book/1", origin = "https://src.example", originName = "某源", name = "云中书", author = "某人",
            intro = "## 简介\n\n![插图]($picture)\n\n| 卷 | 章 |\n|---|---|\n| 一 | 十 |\n\n<b>粗体</b>",
        )
        appDb.bookDao.insert(book)
        appDb.bookChapterDao.insert(BookChapter(url = "c0", title = "第一章", bookUrl = book.bookUrl, index = 0))
    }

    private fun open() = Robolectric.buildActivity(BookInfoActivity::class.java, Intent().putExtra("bookUrl", "https://src.example/book/1"))
        .setup().visible().get()

    @After
    fun clear() = appDb.clearAllTables()

    @Test
    fun markdownIntroShowsPictureTableAndHtmlAndAPictureTapOpensIt() {
        val info = open()
        // The intro is added to the container as a TextView child, and its text may arrive later,
        // so the test waits for both.
        waitFor { info.binding.tvIntroContainer.childCount > 0 }
        val intro = info.binding.tvIntroContainer.getChildAt(0) as TextView
        waitFor { intro.text.toString().contains("简介") }
        val text = intro.text as Spanned
        // AsyncDrawableSpan marks the rendered image and TableRowSpan the table. The HTML tag must
        // be rendered, keeping "粗体" and dropping "<b>".
        assertTrue(text.getSpans(0, text.length, AsyncDrawableSpan::class.java).isNotEmpty())
        assertTrue(text.getSpans(0, text.length, TableRowSpan::class.java).isNotEmpty())
        assertTrue(text.toString().contains("粗体"))
        assertFalse(text.toString().contains("<b>"))

        // single() requires exactly one clickable span, the image's. Clicking it must open a
        // PhotoDialog whose arguments carry the picture URL and the book's origin.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(intro)
        waitFor { info.supportFragmentManager.fragments.any { it is PhotoDialog } }
        val dialog = info.supportFragmentManager.fragments.filterIsInstance<PhotoDialog>().single()
        assertEquals(picture, dialog.requireArguments().getString("src"))
        assertEquals("https://src.example", dialog.requireArguments().getString("sourceOrigin"))
    }

    @Test
    fun sourceLoginAndCustomButtonRunTheSourcesScripts() {
        val info = open()
        val menu = info.binding.titleBar.toolbar.menu
        // Both items must become visible for this source before they are triggered.
        waitFor { menu.findItem(R.id.menu_login).isVisible && menu.findItem(R.id.menu_custom_button).isVisible }

        menu.performIdentifierAction(R.id.menu_login, 0)
        // The toast is the login script's result: "登录了 " followed by the book's name.
        waitFor { ShadowToast.getTextOfLatestToast() == "登录了 云中书" }

        menu.performIdentifierAction(R.id.menu_custom_button, 0)
        // The button entry's action script also receives the book, here its author.
        waitFor { ShadowToast.getTextOfLatestToast() == "签到 某人" }
    }

    @Test
    fun theCharactersRowOpensTheCharacterManager() {
        val info = open()
        val found = arrayListOf<android.view.View>()
        // findViewsWithText appends to the list, so the list is cleared on each poll; the row is
        // found by its "角色" text.
        waitFor {
            found.clear()
            info.binding.llDetailContentPanel.findViewsWithText(found, "角色", android.view.View.FIND_VIEWS_WITH_TEXT)
            found.isNotEmpty()
        }
        found.single().performClick()
        // Robolectric records the started intent instead of launching it, so the test checks the
        // intent's target class and bookUrl extra.
        val next = shadowOf(info).nextStartedActivity
        assertEquals(BookCharacterManageActivity::class.java.name, next.component!!.className)
        assertEquals("https://src.example/book/1", next.getStringExtra("bookUrl"))
    }
}
