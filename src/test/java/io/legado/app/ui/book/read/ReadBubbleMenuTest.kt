/*
 * Checks that a bubble package imported from a zip appears under the read menu's bubble button,
 * and that choosing it applies it and re-lays out the chapter. The test builds a temp directory
 * with a manifest and one image, zips it and imports it through BubblePackageManager. It then
 * opens the reader, picks the package by its manifest name and waits for the 成功 toast. Finally it
 * checks the active package and waits for a new chapter object.
 */
package io.legado.app.ui.book.read

import android.os.Looper
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import io.legado.app.R
import io.legado.app.data.entities.Book
import io.legado.app.help.config.BubblePackageManager
import io.legado.app.idleUntil
import io.legado.app.model.ReadBook
import io.legado.app.utils.compress.ZipUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files

/** The read menu's bubble button lists the local bubble packages; the chosen one is applied and the page laid out again. */
@RunWith(RobolectricTestRunner::class)
class ReadBubbleMenuTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun bubbleChosenInTheReadMenuIsAppliedAndThePageRedrawn() {
        val book = Book(bookUrl = "local://气泡.txt", origin = "local", name = "气泡", author = "某人")
        shelveLocalBook(book, "第1章\n“你好。”她说。")
        // The manifest's name field supplies the label shown in the list. The one-byte png only
        // has to exist as a file.
        val dir = Files.createTempDirectory("bubble").toFile().apply {
            resolve(BubblePackageManager.MANIFEST).writeText("""{"name":"蓝色气泡"}""")
            resolve("1_left.png").writeBytes(byteArrayOf(7))
        }
        val zip = File.createTempFile("bubble", ".zip").also { ZipUtils.zipFile(dir, it) }
        val entry = runBlocking { BubblePackageManager.importZip(zip) }

        val activity = openReader(book.bookUrl).get()
        // Kept so that a later re-layout can be detected by a change of object identity.
        val laidOut = ReadBook.curTextChapter
        activity.showActionMenu()
        activity.binding.readMenu.findViewById<TextView>(R.id.tv_bubble)!!.performClick()
        // Polls until the list has loaded the package, since assertExists throws until the node
        // appears.
        idleUntil { runCatching { compose.onNodeWithText("蓝色气泡").assertExists() }.isSuccess }
        compose.onNodeWithText("蓝色气泡").performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "成功" }
        assertEquals(entry.dirName, BubblePackageManager.activeDirName())
        // The image was unpacked into the active package's directory.
        assertTrue(BubblePackageManager.activeDir.resolve("1_left.png").isFile)
        // "upConfig" made the reader lay the chapter out again
        idleUntil { ReadBook.curTextChapter !== laidOut && ReadBook.curTextChapter != null }
        // Drains the main looper so that pending work runs before finish().
        shadowOf(Looper.getMainLooper()).idle()
        activity.finish()
    }

    @After
    fun clear() {
        clearReader()
    }
}
