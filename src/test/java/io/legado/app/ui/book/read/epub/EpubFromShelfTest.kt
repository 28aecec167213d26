/*
 * Walks one local EPUB from the bookshelf's import menu into the reader, starting from
 * MainActivity under Robolectric with native graphics so a screenshot can be taken. The result
 * from the document picker is fed back by hand, and the shelf is polled through Compose nodes.
 * Each following activity, first book info and then the reader, is built from the intent the
 * previous one started. The EPUB is written on the fly with a single chapter, so the info page
 * counts one chapter and the reader's EPUB layer loads ch1.xhtml.
 */
package io.legado.app.ui.book.read.epub

import io.legado.app.screenshot
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import io.legado.app.ui.main.bookshelf.style2.BookshelfFragment2
import org.robolectric.annotation.GraphicsMode
import splitties.init.appCtx
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import io.legado.app.data.appDb
import io.legado.app.passStartChecks
import io.legado.app.ui.book.info.BookInfoActivity
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.book.read.clearReader
import io.legado.app.ui.main.MainActivity
import io.legado.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** From the start: an EPUB file picked from the shelf's menu shows on the shelf; tapped, read, it shows in the reader's EPUB layer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EpubFromShelfTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A single-chapter EPUB whose container points at content.opf in the archive root, so the
     * chapter's base URL ends in /ch1.xhtml; the file name without .epub is the title awaited on
     * the shelf.
     */
    private fun makeEpub(): File {
        val f = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "书架上的书.epub")
        ZipOutputStream(f.outputStream()).use { zip ->
            fun put(name: String, text: String) {
                zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry()
            }
            put("mimetype", "application/epub+zip")
            put("META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>")
            put("content.opf", "<package><manifest><item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>")
            put("ch1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>开篇</title></head><body><p>书架上的正文。</p></body></html>")
        }
        return f
    }

    @Test
    fun importedEpubShowsOnTheShelfAndOpensInTheCore() {
        clearReader()
        passStartChecks()
        // Style 1 makes the main screen use BookshelfFragment2; the single() below fails if no
        // such fragment, or more than one, is present.
        PreferenceManager.getDefaultSharedPreferences(appCtx).edit { putInt("bookGroupStyle", 1) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shelf = main.supportFragmentManager.fragments.filterIsInstance<BookshelfFragment2>().single()
        val menu = shelf.binding.titleBar.toolbar.menu as MenuBuilder
        // The import item is found by its title among all menu items and run as if tapped; single
        // fails if no item, or more than one, matches.
        menu.performItemAction((0 until menu.size()).map { menu.getItem(it) }.single { it.title == "本地导入" }, 0)
        // The import starts an ACTION_OPEN_DOCUMENT picker; the test answers it with a file URI to
        // the newly made EPUB.
        val picker = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(makeEpub())))
        waitFor { compose.onAllNodesWithText("书架上的书").fetchSemanticsNodes().isNotEmpty() }
        // Exactly one book is on the shelf, and it is marked local.
        assertTrue(appDb.bookDao.getUpdateInfo().single().isLocal)
        // Rendering this screenshot relies on the native graphics mode set on the class.
        main.screenshot("shelf_epub.png")
        compose.onNodeWithText("书架上的书").performClick()
        // Tapping the shelf entry started BookInfoActivity; building it from that intent gives it
        // the same extras.
        val info = Robolectric.buildActivity(BookInfoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // the TOC comes from the file
        waitFor { info.binding.tvToc.text.toString() == "目录：共 1 章" }
        info.binding.tvRead.performClick()
        // Waits for the reader's intent to be started; peek leaves it in place for
        // nextStartedActivity below.
        waitFor { shadowOf(info).peekNextStartedActivity() != null }
        val reader = Robolectric.buildActivity(ReadBookActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
        waitFor { reader.binding.epubReadView.visibility == View.VISIBLE }
        val layer = reader.binding.epubReadView.webLayer
        // The chapter may be prepared in either web view; no onPageFinished is fired here, so only
        // the loaded data is checked.
        waitFor { (layer.standbyWebView ?: layer.currentWebView)?.preparedChapter?.index == 0 }
        val loaded = shadowOf(layer.standbyWebView ?: layer.currentWebView).lastLoadDataWithBaseURL
        assertTrue(loaded.baseUrl, loaded.baseUrl.endsWith("/ch1.xhtml"))
        assertTrue(loaded.data.contains("书架上的正文。"))
        // While the EPUB layer is visible, the text page view stays hidden.
        assertEquals(View.GONE, reader.binding.readView.visibility)
        reader.finish()
    }

}
