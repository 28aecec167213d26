package io.legado.app.ui.book.toc

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.ReplaceRule
import io.legado.app.help.book.BookHelp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The TOC's chapter list: titles through the title rules, cached marks, volumes that fold, opened at the current chapter. */
@RunWith(RobolectricTestRunner::class)
class TocChapterListTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @After
    fun clear() = appDb.clearAllTables()

    @Test
    fun titlesMarksFoldedVolumesAndTheCurrentChapter() {
        appDb.clearAllTables()
        val book = Book(bookUrl = "https://example.com/toc/1", origin = "https://example.com", name = "卷书", author = "某人", durChapterIndex = 60)
        val chapters = (0..80).map { i ->
            if (i % 40 == 0) BookChapter(url = "v$i", title = "第${i / 40 + 1}卷", isVolume = true, bookUrl = book.bookUrl, index = i)
            else BookChapter(url = "c$i", title = "第${i}章【广告】", bookUrl = book.bookUrl, index = i)
        }
        appDb.bookDao.insert(book)
        appDb.bookChapterDao.insert(*chapters.toTypedArray())
        appDb.replaceRuleDao.insert(ReplaceRule(name = "去广告", pattern = "【广告】", isRegex = false, scopeTitle = true, scope = "卷书"))
        BookHelp.getCacheDir(book).deleteRecursively()
        BookHelp.saveText(book, chapters[60], "正文")
        Robolectric.buildActivity(TocActivity::class.java, Intent().putExtra("bookUrl", book.bookUrl)).setup().visible()

        // opened at the current chapter of the second volume, its title cleaned and marked cached
        compose.waitUntil(30_000) { shown("第60章 ✓") }
        assertEquals(false, shown("第1卷"))

        compose.onNodeWithText("第1章").assertDoesNotExist()

        compose.onNodeWithText("⤒").performClick()
        compose.waitUntil(30_000) { shown("▾ 第1卷") && shown("第1章") }
        compose.onNodeWithText("▾ 第1卷").performClick()
        compose.waitUntil(30_000) { shown("▸ 第1卷") && shown("▾ 第2卷") && !shown("第1章") }
    }
}
