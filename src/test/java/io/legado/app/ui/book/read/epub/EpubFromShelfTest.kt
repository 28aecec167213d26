package io.legado.app.ui.book.read.epub

import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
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

/** From the start: an EPUB book on the shelf, tapped, read, shows in the reader's EPUB layer. */
@RunWith(RobolectricTestRunner::class)
class EpubFromShelfTest {

    @get:Rule
    val compose = createEmptyComposeRule()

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
    fun shelfTapThenReadOpensTheEpubInTheCore() {
        clearReader()
        passStartChecks()
        val file = makeEpub()
        appDb.bookDao.insert(Book(bookUrl = file.absolutePath, origin = "local", originName = file.name, name = "书架上的书", author = "某人"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { compose.onAllNodesWithText("书架上的书").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("书架上的书").performClick()
        val info = Robolectric.buildActivity(BookInfoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // the TOC comes from the file
        waitFor { info.binding.tvToc.text.toString() == "目录：共 1 章" }
        info.binding.tvRead.performClick()
        waitFor { shadowOf(info).peekNextStartedActivity() != null }
        val reader = Robolectric.buildActivity(ReadBookActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
        waitFor { reader.binding.epubReadView.visibility == View.VISIBLE }
        val layer = reader.binding.epubReadView.webLayer
        waitFor { (layer.standbyWebView ?: layer.currentWebView)?.preparedChapter?.index == 0 }
        val loaded = shadowOf(layer.standbyWebView ?: layer.currentWebView).lastLoadDataWithBaseURL
        assertTrue(loaded.baseUrl, loaded.baseUrl.endsWith("/ch1.xhtml"))
        assertTrue(loaded.data.contains("书架上的正文。"))
        assertEquals(View.GONE, reader.binding.readView.visibility)
        reader.finish()
    }
}
