/*
 * Builds a small EPUB in the cache directory, opens it in ReadBookActivity under Robolectric, and
 * checks the WebView-based EPUB core. The checks cover the chapter list, the loaded HTML,
 * intercepted resource requests, link and tap navigation, the fallback to the text engine, and the
 * refusal of stale loads. open writes the file, inserts its Book row and starts the activity,
 * keeping the controller so tearDown can pause, stop and destroy it. finishLoad fires
 * onPageFinished itself, since the test's WebView does not run pages. tearDown then drains the
 * main looper, waits briefly, and wipes the database, ReadBook.book and preferences so each test
 * starts fresh.
 */
package io.legado.app.ui.book.read.epub

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.help.config.EpubReadEnginePolicy
import io.legado.app.model.ReadBook
import io.legado.app.model.localBook.epubcore.direct.EpubDirectSession
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.book.read.clearReader
import io.legado.app.ui.book.read.handleDirectEpubLoadResult
import io.legado.app.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.jvm.internal.Ref

/** An EPUB made here opens in the reader's EPUB core: chapters, images, links, turns, failures. */
@RunWith(RobolectricTestRunner::class)
class EpubCoreTest {

    /**
     * These bytes are stored as the picture entry and are later compared byte for byte with what
     * the interceptor returns.
     */
    private val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
    private lateinit var file: File

    /**
     * Wraps body in a minimal XHTML document whose title is c followed by the number; later checks
     * look only at the body text.
     */
    private fun chapter(n: Int, body: String) =
        "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">" +
            "<head><title>c$n</title></head><body>$body</body></html>"

    /** A small EPUB 3: nav, three chapters (the third missing when [missing]), a picture. */
    private fun makeEpub(missing: Boolean = false): File {
        // The path is always the same, so each call overwrites the previous file and the book URL
        // stays the same across tests.
        val f = File(ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir, "测试.epub")
        ZipOutputStream(f.outputStream()).use { zip ->
            fun put(name: String, bytes: ByteArray) {
                zip.putNextEntry(ZipEntry(name)); zip.write(bytes); zip.closeEntry()
            }
            // The mimetype entry is written first, because EPUB places it first in the archive.
            put("mimetype", "application/epub+zip".toByteArray())
            put("META-INF/container.xml", ("<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\" " +
                "media-type=\"application/oebps-package+xml\"/></rootfiles></container>").toByteArray())
            // The spine lists c1 to c3, giving chapter indexes 0, 1 and 2; the item with
            // properties nav supplies the titles 第1章 to 第3章.
            put("OEBPS/content.opf", ("<package><manifest>" +
                "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>" +
                (1..3).joinToString("") { "<item id=\"c$it\" href=\"text/ch$it.xhtml\" media-type=\"application/xhtml+xml\"/>" } +
                "<item id=\"pic\" href=\"images/pic.png\" media-type=\"image/png\"/>" +
                "</manifest><spine>" + (1..3).joinToString("") { "<itemref idref=\"c$it\"/>" } +
                "</spine></package>").toByteArray())
            put("OEBPS/nav.xhtml", ("<html><body><nav><ol>" +
                (1..3).joinToString("") { "<li><a href=\"text/ch$it.xhtml\">第${it}章</a></li>" } +
                "</ol></nav></body></html>").toByteArray())
            // Chapter 1 links to an image one folder up and to the n1 anchor in chapter 2; both
            // paths are relative to OEBPS/text/.
            put("OEBPS/text/ch1.xhtml", chapter(1, "<p>第一章正文。</p><img src=\"../images/pic.png\"/>" +
                "<p><a href=\"ch2.xhtml#n1\">注一</a></p>").toByteArray())
            put("OEBPS/text/ch2.xhtml", chapter(2, "<p>第二章正文。</p><p id=\"n1\">注释一。</p>").toByteArray())
            // With missing set, the manifest and spine still list ch3 but the archive has no such
            // entry, so preparing index 2 fails.
            if (!missing) put("OEBPS/text/ch3.xhtml", chapter(3, "<p>第三章正文。</p>").toByteArray())
            put("OEBPS/images/pic.png", png)
        }
        return f
    }

    /**
     * A minimal request object for calling the client's hooks directly; mainFrame marks a
     * top-level navigation like a link click, and it is used with hasGesture true.
     */
    private fun request(url: String, mainFrame: Boolean = false) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Before
    fun setUp() {
        clearReader()
    }

    /**
     * Set by open; tearDown's safe calls handle a test that never assigned it.
     */
    private var controller: ActivityController<ReadBookActivity>? = null

    @After
    fun tearDown() {
        // the reader saves the place on leaving; the rows it writes go with the test
        controller?.pause()?.stop()?.destroy()
        // Idling runs posted lifecycle work; the sleep then gives the place-saving write time to
        // finish before the tables are cleared.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(300)
        appDb.clearAllTables()
        ReadBook.book = null
        // Clears every preference, including the epubReadEngine value set by the text-engine test.
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit { clear() }
    }

    private fun open(missing: Boolean = false, durChapterIndex: Int = 0): ReadBookActivity {
        file = makeEpub(missing)
        // durChapterIndex chooses the chapter the reader opens at; the failure test uses 2, the
        // chapter missing from the archive.
        appDb.bookDao.insert(Book(bookUrl = file.absolutePath, origin = "local", name = "测试", durChapterIndex = durChapterIndex))
        val intent = Intent(ApplicationProvider.getApplicationContext(), ReadBookActivity::class.java)
            .putExtra("bookUrl", file.absolutePath)
        // setup drives the activity through create, start, resume and visible; the controller is
        // kept for tearDown.
        return Robolectric.buildActivity(ReadBookActivity::class.java, intent).setup().also { controller = it }.get()
    }

    /** The view loading [index] got its document; it finishes loading as the WebView would. */
    private fun finishLoad(layer: EpubDirectWebLayer, index: Int): EpubDirectWebLayer.ReaderWebView {
        // The chapter may be prepared in the standby view or already sit in the current one, so a
        // matching index in either ends the wait.
        waitFor { layer.standbyWebView?.preparedChapter?.index == index || layer.currentWebView?.preparedChapter?.index == index }
        val view = layer.standbyWebView ?: layer.currentWebView!!
        // Fires onPageFinished with the base URL the layer expects, and only if the view has not
        // yet completed, so calling this again for a loaded view adds nothing.
        if (!view.loadComplete) view.webViewClient.onPageFinished(view, view.expectedBaseUrl)
        // The finished view must become current and visible before returning, so callers can read
        // its loaded data and scripts.
        waitFor { layer.currentWebView === view && layer.hasVisibleDocument }
        return view
    }

    @Test
    fun epubOpensInTheCoreWithItsChapterAndPicture() {
        val activity = open()
        val layer = activity.binding.epubReadView.webLayer
        // the table of contents came from the file's reading order and nav
        waitFor { activity.binding.epubReadView.visibility == View.VISIBLE }
        // Titles come from nav.xhtml in spine order; the chapter list is keyed by the file's
        // absolute path, which is the book URL.
        assertEquals(listOf("第1章", "第2章", "第3章"), appDb.bookChapterDao.getChapterList(file.absolutePath).map { it.title })
        val view = finishLoad(layer, 0)
        val loaded = shadowOf(view).lastLoadDataWithBaseURL
        // The base URL ends with the chapter's path inside the archive, so relative links and
        // images resolve against OEBPS/text/.
        assertTrue(loaded.baseUrl, loaded.baseUrl.endsWith("/OEBPS/text/ch1.xhtml"))
        // The loaded HTML holds both the chapter text and the marker reader-style.
        assertTrue(loaded.data.contains("第一章正文。") && loaded.data.contains("reader-style"))
        assertEquals(View.GONE, activity.binding.readView.visibility)
        // the picture comes from the session; a missing entry on the book's host is a 404
        val client = view.webViewClient
        // The picture URL is made by resolving ../images/pic.png against the chapter's base, the
        // same way the img tag's src resolves.
        val pic = client.shouldInterceptRequest(view, request(Uri.parse(loaded.baseUrl).resolve("../images/pic.png")))!!
        assertEquals("image/png", pic.mimeType)
        assertTrue(png.contentEquals(pic.data.readBytes()))
        // A path on the book's own host with no matching entry gets a 404 response rather than
        // null.
        assertEquals(404, client.shouldInterceptRequest(view, request(Uri.parse(loaded.baseUrl).resolve("none.png")))!!.statusCode)
        // A foreign URL returns null, which leaves the request to the WebView's normal loading.
        assertNull(client.shouldInterceptRequest(view, request("https://example.com/x.png")))
        // the next chapter loads ahead
        waitFor {
            (0 until layer.childCount).map { layer.getChildAt(it) }.any {
                // Passes when any child of the layer is marked preloading and holds chapter 2's
                // text.
                it is EpubDirectWebLayer.ReaderWebView && it.preloading &&
                    shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("第二章正文。") == true
            }
        }
    }

    /**
     * java.net.URI resolves .. and fragments against the base; for example,
     * .../OEBPS/text/ch1.xhtml with ../images/pic.png gives .../OEBPS/images/pic.png.
     */
    private fun Uri.resolve(path: String) = java.net.URI(toString()).resolve(path).toString()

    @Test
    fun linkJumpsToItsChapterAndFragment() {
        val activity = open()
        val layer = activity.binding.epubReadView.webLayer
        val view = finishLoad(layer, 0)
        val base = view.expectedBaseUrl!!
        // the click stays in the reader and goes to the chapter's fragment
        assertTrue(view.webViewClient.shouldOverrideUrlLoading(view, request(Uri.parse(base).resolve("ch2.xhtml#n1"), true)))
        waitFor { ReadBook.durChapterIndex == 1 && layer.chapter?.index == 1 }
        finishLoad(layer, 1)
        // The fragment is held until chapter 1 has loaded, then a script looks up the element by
        // its id.
        assertEquals("n1", layer.pendingFragmentId)
        assertTrue(shadowOf(layer.currentWebView).lastEvaluatedJavascript.contains("getElementById('n1')"))
        // a link out of the book is told, not followed
        view.webViewClient.shouldOverrideUrlLoading(layer.currentWebView!!, request("https://example.com/", true))
        // The toast names the link's host.
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("example.com") == true }
    }

    @Test
    fun tapAtTheChaptersEndTurnsToTheNext() {
        val activity = open()
        val layer = activity.binding.epubReadView.webLayer
        val view = finishLoad(layer, 0)
        // The tap lands at 90% of the view's width and 100 px down; in a chapter this short it
        // counts as the chapter's end, so the turn goes to index 1.
        val x = activity.binding.epubReadView.width * 0.9f
        val t = SystemClock.uptimeMillis()
        // A DOWN and an UP 50 ms apart at the same point form a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100f, 0))
        waitFor { ReadBook.durChapterIndex == 1 }
        finishLoad(layer, 1)
        assertTrue(shadowOf(layer.currentWebView).lastLoadDataWithBaseURL.data.contains("第二章正文。"))
        // The new chapter index is also saved to the Book row, not only held in ReadBook.
        waitFor { appDb.bookDao.getBook(file.absolutePath)!!.durChapterIndex == 1 }
    }

    @Test
    fun failedChapterFallsBackToTheTextEngine() {
        // Opening at index 2, the chapter absent from the archive, makes the EPUB core fail.
        val activity = open(missing = true, durChapterIndex = 2)
        // The failure is reported in a toast that mentions EPUB, and the EPUB view then gives way
        // to the text page view.
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("EPUB") == true }
        assertFalse(activity.binding.epubReadView.visibility == View.VISIBLE)
        assertEquals(View.VISIBLE, activity.binding.readView.visibility)
    }

    @Test
    fun textEngineSettingOpensTheEpubAsText() {
        // Written before open so the reader sees TEXT when it chooses an engine.
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
            .edit { putString("epubReadEngine", EpubReadEnginePolicy.TEXT) }
        val activity = open()
        // In text mode the chapter goes through ReadBook's text pipeline, so curTextChapter is
        // filled instead of the web layer.
        waitFor { ReadBook.curTextChapter != null }
        assertEquals(View.GONE, activity.binding.epubReadView.visibility)
        assertTrue(ReadBook.curTextChapter!!.text.contains("第一章正文。"))
    }

    @Test
    fun staleLoadIsRefused() {
        val activity = open()
        val layer = activity.binding.epubReadView.webLayer
        finishLoad(layer, 0)
        // a load finishing after a newer request closes its own session and shows nothing
        val session = EpubDirectSession.open(file)
        val config = activity.binding.epubReadView.layoutConfig!!
        // A finished result for chapter 2, built as if an earlier request had prepared it.
        val late = ReadBookActivity.EpubDirectLoadResult(session, true, config, session.prepareChapter(2, config))
        // Passing epubCoreRequestSeq - 1 makes this result one request old.
        activity.handleDirectEpubLoadResult(
            activity.epubCoreRequestSeq - 1, file.absolutePath, Result.success(late),
            false, true, null, null, 2, Ref.ObjectRef<String>().apply { element = "prepare" }
        )
        // The layer still shows chapter 0.
        assertEquals(0, layer.chapter?.index)
        // The refused session has been closed, so preparing on it now fails.
        assertTrue(runCatching { session.prepareChapter(1, config) }.isFailure)
        // Only the last of these four cases commits, with equal numbers, equal strings and true;
        // changing any one of the three refuses.
        assertFalse(EpubDirectRequestCommitPolicy.canCommit(1, 2, "a", "a", true))
        assertFalse(EpubDirectRequestCommitPolicy.canCommit(2, 2, "a", "b", true))
        assertFalse(EpubDirectRequestCommitPolicy.canCommit(2, 2, "a", "a", false))
        assertTrue(EpubDirectRequestCommitPolicy.canCommit(2, 2, "a", "a", true))
        assertFalse(EpubDirectRequestCommitPolicy.ownsActiveNavigation(2, 2, 0))
        // resolve returns the first argument when it is non-null; when it is null, it returns the
        // second only if the flag is true.
        assertEquals("x", EpubDirectInitialFragmentPolicy.resolve("x", "y", false))
        assertEquals("y", EpubDirectInitialFragmentPolicy.resolve(null, "y", true))
        assertNull(EpubDirectInitialFragmentPolicy.resolve(null, "y", false))
        // "text" maps to TEXT while "Text" maps to CORE, so the match is case-sensitive and this
        // unmatched value becomes CORE.
        assertEquals(EpubReadEnginePolicy.CORE, EpubReadEnginePolicy.normalize("Text"))
        assertEquals(EpubReadEnginePolicy.TEXT, EpubReadEnginePolicy.normalize("text"))
    }
}
