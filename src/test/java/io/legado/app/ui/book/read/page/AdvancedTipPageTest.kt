/*
 * Shelves a one-chapter local text book, applies the built-in tip template through
 * AdvancedTipPackageManager, opens the reader, and checks which footer views show. The template is
 * applied before the reader opens, so the first page is laid out with it. Deleting the template
 * takes effect only after an upConfig event is posted. clearReader runs after the test.
 */
package io.legado.app.ui.book.read.page

import android.os.Looper
import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.data.entities.Book
import io.legado.app.help.config.AdvancedTipPackageManager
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

/** The applied tip template is drawn in the reader's footer in place of the classic tip, and leaves with the template. */
@RunWith(RobolectricTestRunner::class)
class AdvancedTipPageTest {

    @Test
    fun appliedTipTemplateReplacesTheClassicTip() {
        val book = Book(bookUrl = "local://提示.txt", origin = "local", name = "提示", author = "某人")
        shelveLocalBook(book, "第1章\n正文。")
        val manager = AdvancedTipPackageManager()
        val entry = manager.addOrUpdate("页脚", manager.readTemplate(manager.builtinEntry()))
        manager.apply(entry)

        val activity = openReader(book.bookUrl).get()
        val page = activity.binding.readView.curPage.binding
        idleUntil {
            // Each poll dispatches a pre-draw pass, so work that waits for pre-draw runs under
            // Robolectric.
            page.advancedFooterLottie.viewTreeObserver.dispatchOnPreDraw()
            page.tvFooterRight.visibility == View.INVISIBLE
        }
        assertEquals(View.VISIBLE, page.advancedFooterLottie.visibility)
        assertEquals(View.GONE, page.advancedHeaderLottie.visibility)
        assertEquals(View.VISIBLE, page.tvFooterLeft.visibility)
        // the deleted template leaves the reader with its classic tips
        manager.delete(entry)
        // Deleting alone does not refresh the page; the footer changes back only after upConfig is
        // posted.
        LiveEventBus.get<ArrayList<Int>>("upConfig").post(arrayListOf(2))
        idleUntil { page.advancedFooterLottie.visibility == View.GONE }
        assertEquals(View.VISIBLE, page.tvFooterRight.visibility)
        shadowOf(Looper.getMainLooper()).idle()
        activity.finish()
    }

    @After
    fun clear() {
        clearReader()
    }
}
