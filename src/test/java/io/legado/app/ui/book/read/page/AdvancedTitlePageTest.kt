/*
 * Shelves a local text book with one chapter title, saves a Lottie title template twice, and
 * applies the second entry before opening the reader. The second addOrUpdate passes the first
 * entry, a split rule and 50, and its result is the entry applied. The fallback text receives the
 * chapter title first; the Lottie view takes its place once a pre-draw pass has run.
 */
package io.legado.app.ui.book.read.page

import android.os.Looper
import android.view.View
import io.legado.app.data.entities.Book
import io.legado.app.help.config.AdvancedTitleConfig
import io.legado.app.help.config.AdvancedTitlePackageManager
import io.legado.app.idleUntil
import io.legado.app.ui.book.read.clearReader
import io.legado.app.ui.book.read.openReader
import io.legado.app.ui.book.read.shelveLocalBook
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The applied title template draws the chapter title on the chapter's first page, at its height factor. */
@RunWith(RobolectricTestRunner::class)
class AdvancedTitlePageTest {

    @Test
    fun appliedTitleTemplateDrawsTheChapterTitle() {
        val book = Book(bookUrl = "local://标题.txt", origin = "local", name = "标题", author = "某人")
        shelveLocalBook(book, "第1章 开端\n正文。", titles = listOf("第1章 开端"))
        // Minimal Lottie JSON: 200 by 50, with no layers.
        val lottie = """{"v":"5.7.4","fr":30,"ip":0,"op":30,"w":200,"h":50,"layers":[]}"""
        val entry = AdvancedTitlePackageManager.addOrUpdate("横幅", lottie)
        val half = AdvancedTitlePackageManager.addOrUpdate("横幅", lottie, entry, AdvancedTitleConfig.SplitRule.CHAPTER_NUMBER, 50)
        AdvancedTitlePackageManager.apply(half)

        val activity = openReader(book.bookUrl).get()
        val page = activity.binding.readView.curPage.binding
        idleUntil { page.advancedTitleFallback.text == "第1章 开端" }
        idleUntil {
            page.advancedTitleLottie.viewTreeObserver.dispatchOnPreDraw()
            page.advancedTitleFallback.visibility == View.GONE
        }
        assertEquals(View.VISIBLE, page.advancedTitleLottie.visibility)
        val width = page.advancedTitleOverlay.width
        // The animation's 200 by 50 size makes the height a quarter of the width, and factor 50
        // halves it; a 400 px overlay gives 400 / 4 / 2 = 50, using integer division.
        assertEquals(width / 4 / 2, page.advancedTitleLottie.layoutParams.height)
        shadowOf(Looper.getMainLooper()).idle()
        activity.finish()
    }

    @After
    fun clear() {
        clearReader()
        // Removes the applied template file so the next test starts without a title template.
        AdvancedTitlePackageManager.activeFile.delete()
    }
}
