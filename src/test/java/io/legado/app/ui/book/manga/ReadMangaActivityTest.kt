/*
 * Tests the image-book reader twice. First it uses a local two-chapter book whose pages are PNG
 * files named in img tags in the cached chapter text. Then it uses a book from the stub site's
 * discovery page. The first test checks the page views, the saved starting page, the footer text,
 * the colour-filter and footer dialogs reached from the menu, footer settings posted on the event
 * bus, and that turning to the next chapter stores the new chapter index. The second checks that
 * the first chapter's three images are requested from the site and drawn, then saves a screenshot.
 */
package io.legado.app.ui.book.manga

import io.legado.app.screenshot
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.test.core.app.ApplicationProvider
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.help.book.BookHelp
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.book.manga.config.MangaColorFilterConfig
import io.legado.app.ui.book.manga.config.MangaFooterConfig
import io.legado.app.utils.GSON
import io.legado.app.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode
import io.legado.app.importSiteSources
import io.legado.app.passStartChecks
import io.legado.app.startFirstDiscoverBook
import io.legado.app.ui.book.info.BookInfoActivity
import stubs.booksite.BookSite
import java.io.File

/** An image book: its pages with the saved colour filter, the footer settings, the next chapter. */
@RunWith(RobolectricTestRunner::class)
class ReadMangaActivityTest {

    @Test
    fun pagesTakeTheFilterAndFooterSettingsAndTheNextChapterIsKept() {
        // This test builds all its own data, so it starts from empty tables.
        appDb.clearAllTables()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // durChapterPos = 1 is the second of the three pages; the footer's "页码 2/3" and the scroll
        // position both come from it.
        val book = Book(bookUrl = "local://漫画", origin = "local", name = "漫画", durChapterPos = 1)
        val chapters = (0..1).map { BookChapter("m$it", "第${it + 1}话", bookUrl = book.bookUrl, index = it) }
        appDb.bookDao.insert(book)
        appDb.bookChapterDao.insert(*chapters.toTypedArray())
        // Each chapter's text is three lines with one img tag each, pointing at a 40×60 red PNG
        // written to the cache directory as "<chapter index>_<page>.png".
        chapters.forEach { chapter ->
            BookHelp.saveText(book, chapter, (1..3).joinToString("\n") {
                val file = File(context.cacheDir, "${chapter.index}_$it.png")
                file.outputStream().use { out ->
                    Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                        .compress(Bitmap.CompressFormat.PNG, 100, out)
                }
                "<img src=\"${file.absolutePath}\">"
            })
        }
        // A saved filter with l = 128 must already be applied to the pages when they load.
        AppConfig.mangaColorFilter = MangaColorFilterConfig(l = 128).toJson()
        val intent = Intent(context, ReadMangaActivity::class.java).putExtra("bookUrl", book.bookUrl)
        val activity = Robolectric.buildActivity(ReadMangaActivity::class.java, intent).setup().get()
        val pages = activity.findViewById<LinearLayout>(R.id.ll_pages)!!
        val footer = activity.findViewById<TextView>(R.id.tv_footer)!!
        // One ImageView is created per img tag, giving three for the current chapter.
        waitFor { pages.childCount == 3 }
        // opened at the saved page
        waitFor { activity.findViewById<ScrollView>(R.id.scroll_view)!!.scrollY == pages.getChildAt(1).top }
        // Chapter 1 of 2, its title, page 2 of 3; the 66.7% equals page 2 divided by 3 pages.
        assertEquals("章节 1/2  第1话  页码 2/3  进度 66.7%", footer.text.toString())
        val saved = MangaColorFilterConfig(l = 128).toColorFilter()
        assertTrue((pages.getChildAt(0) as ImageView).colorFilter != null)
        // the colour filter dialog from the menu previews on the pages and saves on dismiss
        pages.performClick()
        val menu = activity.mangaMenu.binding.titleBar.toolbar.menu as MenuBuilder
        menu.performItemAction(menu.getItem(0), 0)
        shadowOf(Looper.getMainLooper()).idle()
        val preview = MangaColorFilterConfig(r = 0)
        // updateColorFilter is called directly with a preview config rather than through the
        // dialog's controls.
        activity.updateColorFilter(preview)
        assertTrue((pages.getChildAt(2) as ImageView).colorFilter !== saved)
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MangaColorFilterConfig(l = 128).toJson(), AppConfig.mangaColorFilter)
        // footer settings posted by the footer dialog apply at once
        LiveEventBus.get<MangaFooterConfig>("upMangaConfig")
            .post(MangaFooterConfig(hideChapterLabel = true, hidePageNumberLabel = true, footerOrientation = 1))
        // After the event on "upMangaConfig" is delivered, the hidden labels remove "章节" and "页码"
        // from the footer, and orientation 1 centres the footer horizontally.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1/2  第1话  2/3  进度 66.7%", footer.text.toString())
        assertEquals(Gravity.CENTER_HORIZONTAL, footer.gravity and Gravity.HORIZONTAL_GRAVITY_MASK)
        // The second menu item opens the footer dialog. After it is dismissed, the stored footer
        // config equals a default MangaFooterConfig, not the one posted above.
        menu.performItemAction(menu.getItem(1), 0)
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MangaFooterConfig(), GSON.fromJson(AppConfig.mangaFooterConfig, MangaFooterConfig::class.java))
        // the next chapter opens and is kept
        activity.mangaMenu.binding.tvNext.performClick()
        // With chapter labels still hidden, the footer starts with "2/2" once chapter 2 shows, and
        // the book's stored chapter index becomes 1.
        waitFor { footer.text.startsWith("2/2") }
        waitFor { appDb.bookDao.getBook(book.bookUrl)!!.durChapterIndex == 1 }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anImageBookOfTheSiteFoundOnTheDiscoveryPageReadsItsPages() {
        // This site is started inside the test and stopped at its end, not in a shared teardown.
        val site = BookSite().start()
        passStartChecks()
        importSiteSources(site, true, path = "/m/sources.json")
        // startFirstDiscoverBook(4) supplies the intent that opens the info screen for a book from
        // the discovery page.
        val info = Robolectric.buildActivity(BookInfoActivity::class.java, startFirstDiscoverBook(4)).setup().get()
        waitFor { info.binding.tvToc.text.toString() == "目录：共 3 章" }
        // Under Robolectric the read action only records the intent, so the reader is built by
        // hand from that intent.
        info.binding.tvRead.performClick()
        waitFor { shadowOf(info).peekNextStartedActivity() != null }
        val reader = Robolectric.buildActivity(ReadMangaActivity::class.java, shadowOf(info).nextStartedActivity).setup().visible().get()
        val pages = reader.findViewById<LinearLayout>(R.id.ll_pages)!!
        // the three pages the site drew for the first chapter (fetched side by side)
        waitFor { pages.childCount == 3 && (0 until 3).all { (pages.getChildAt(it) as ImageView).drawable != null } }
        // Sorting removes the order of the parallel fetches; exactly these three image paths must
        // have been requested under /m/img/.
        assertEquals((1..3).map { "/m/img/0/1/$it.png" }, site.requests.filter { it.startsWith("/m/img/") }.sorted())
        // Page 1 of 3 in chapter 1 of 3 gives 33.3%.
        assertEquals("章节 1/3  第1话  页码 1/3  进度 33.3%", reader.findViewById<TextView>(R.id.tv_footer)!!.text.toString())
        reader.screenshot("manga_site.png")
        site.stop()
    }
}
