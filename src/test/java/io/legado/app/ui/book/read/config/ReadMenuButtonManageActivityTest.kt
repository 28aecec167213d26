/*
 * These tests cover custom read-menu buttons. A two-line book is shelved, the reader opened, and
 * the button manager reached through the action menu's button. Buttons are imported from JSON,
 * either through a picker answered by pick or by calling the manager's own parse and import
 * methods. Results are read from readMenuCustomButtonDao, from ReadMenuButtonConfig.load() for the
 * two menu rows and their slots, and from toasts.
 */
package io.legado.app.ui.book.read.config

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.book.read.ReadMenuButtonConfig
import io.legado.app.ui.book.read.clearReader
import io.legado.app.ui.book.read.openReader
import io.legado.app.ui.book.read.shelveLocalBook
import io.legado.app.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** Custom read-menu buttons: imported in the manager, run from the reader's menu, deleted with their slots, given pictures. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReadMenuButtonManageActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val book = Book(bookUrl = "local://按钮.txt", origin = "local", name = "按钮", author = "某人")
    /**
     * As a getter, this takes the shadow of the current application's resolver each time it is
     * used.
     */
    private val resolver get() = shadowOf(ApplicationProvider.getApplicationContext<Application>().contentResolver)

    @Before
    fun putBook() {
        // Two lines, the second being "猫睡着了。"; the first test's script reads both.
        shelveLocalBook(book, "月光照在窗台。\n猫睡着了。")
    }

    @After
    fun clear() = clearReader()

    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun openReader(): ReadBookActivity = openReader(book.bookUrl).get()

    /**
     * showActionMenu shows the menu directly, without a tap, and the intent the button starts is
     * built into a real manager activity.
     */
    private fun openManager(reader: ReadBookActivity): ReadMenuButtonManageActivity {
        reader.showActionMenu()
        reader.binding.readMenu.findViewById<TextView>(R.id.tv_menu_button)!!.performClick()
        return Robolectric.buildActivity(ReadMenuButtonManageActivity::class.java, shadowOf(reader).nextStartedActivity)
            .setup().get()
    }

    /** "Local import" (or a picture pick) answered with a file of [bytes]. */
    private fun pick(activity: Activity, name: String, bytes: ByteArray) {
        // The bytes are registered before the pending request is answered, so the manager can read
        // them. Callers click the control that starts the request first.
        val uri = Uri.parse("content://docs/$name")
        resolver.registerInputStream(uri, bytes.inputStream())
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun importedButtonRunsFromTheReadMenuOverTheChapter() {
        val reader = openReader()
        val manage = openManager(reader)
        compose.onNodeWithText("本地导入").performClick()
        // Of the three entries, " 字数 " is stored trimmed, while the entry with an empty name and
        // the one with a blank script are dropped.
        pick(manage, "buttons.json", """[
            {"id":7,"name":" 字数 ","script":"title + '：' + content.length + '字，' + content.split('\\n')[1]"},
            {"name":"","script":"1"},{"name":"空","script":" "}]""".toByteArray())
        waitFor { ShadowToast.getTextOfLatestToast() == "成功" }
        val button = appDb.readMenuCustomButtonDao.all().single()
        // The single stored button has the trimmed name and order 1.
        assertEquals("字数" to 1, button.name to button.order)
        // An imported button is placed in the menu's second row under its id as a string.
        assertEquals(listOf(button.id.toString()), ReadMenuButtonConfig.load().secondRow.map { it.id })
        // the reader's menu shows it in its second row; a tap runs it over the open chapter
        reader.showActionMenu()
        val row = reader.binding.readMenu.findViewById<LinearLayout>(R.id.ll_custom_row2)!!
        assertEquals("字数", (row.getChildAt(0) as TextView).text)
        row.getChildAt(0).performClick()
        // For title "第1章", the content "月光照在窗台。\n猫睡着了。" has 7 + 1 + 5 = 13 characters, and
        // split('\n')[1] is "猫睡着了。".
        waitFor { shown("第1章：13字，猫睡着了。") }
        // a script that fails tells why
        appDb.readMenuCustomButtonDao.update(button.copy(script = "nothing.here"))
        reader.showActionMenu()
        row.getChildAt(0).performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("执行自定义按钮出错") == true }
    }

    @Test
    fun deletingAButtonClearsEverySlotOfIt() {
        val manage = openManager(openReader())
        // The JSON goes straight to the manager's parse and import methods, without a picker.
        manage.importButtons(manage.parseImportedButtons("""[{"name":"甲","script":"1"},{"name":"乙","script":"2"}]"""))
        waitFor { shown("乙") }
        // The two stored buttons come back in import order, 甲 then 乙.
        val (jia, yi) = appDb.readMenuCustomButtonDao.all()
        // 甲 also goes into the first row
        compose.onAllNodesWithText("⋮")[2].performClick()
        compose.onNodeWithText("放入第一行").performClick()
        assertEquals(listOf(jia.id.toString()), ReadMenuButtonConfig.load().firstRow.map { it.id })
        compose.onAllNodesWithText("⋮")[3].performClick()
        compose.onNodeWithText("删除").performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "删除成功" }
        // Deleting 甲 removed it from the first row and left 乙 alone in the second.
        val layout = ReadMenuButtonConfig.load()
        assertEquals(emptyList<String>(), layout.firstRow.map { it.id })
        assertEquals(listOf(yi.id.toString()), layout.secondRow.map { it.id })
        assertEquals(listOf("乙"), appDb.readMenuCustomButtonDao.all().map { it.name })
    }

    @Test
    fun slotGetsADayAndANightPicture() {
        val manage = openManager(openReader())
        // A single JSON object, not an array, is also accepted.
        manage.importButtons(manage.parseImportedButtons("""{"name":"图","script":"1"}"""))
        waitFor { shown("图") }
        // A 4×4 ARGB bitmap compressed to PNG gives bytes that decode as an image.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        compose.onAllNodesWithText("⋮")[0].performClick()
        compose.onNodeWithText("日间图标").performClick()
        pick(manage, "day.png", png)
        waitFor { ReadMenuButtonConfig.load().secondRow.single().iconPath != null }
        val day = ReadMenuButtonConfig.load().secondRow.single().iconPath!!
        // The day icon path points to a saved file.
        assertTrue(File(day).isFile)
        // a file that is no picture is refused and the slot keeps its pictures
        compose.onAllNodesWithText("⋮")[0].performClick()
        compose.onNodeWithText("夜间图标").performClick()
        // Plain text bytes don't decode as an image.
        pick(manage, "bad.png", "text".toByteArray())
        waitFor { ShadowToast.getTextOfLatestToast() == "图片解析失败" }
        // The refused pick leaves the night icon unset.
        assertEquals(null, ReadMenuButtonConfig.load().secondRow.single().nightIconPath)
        compose.onAllNodesWithText("⋮")[0].performClick()
        compose.onNodeWithText("夜间图标").performClick()
        pick(manage, "night.png", png)
        waitFor { ReadMenuButtonConfig.load().secondRow.single().nightIconPath != null }
        // Setting the night icon leaves the day icon path unchanged.
        assertEquals(day, ReadMenuButtonConfig.load().secondRow.single().iconPath)
        // The pending icon request is cleared once the pick has been handled.
        assertEquals(null, manage.pendingIconRequest)
    }
}
