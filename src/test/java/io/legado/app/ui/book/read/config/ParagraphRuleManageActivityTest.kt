/*
 * Robolectric tests that drive the reader and the paragraph-rule manager together, using Compose
 * test nodes for the manager's UI and paragraphRuleDao for what gets stored. Before each test,
 * putBook shelves a five-paragraph local book. Most tests then open the reader and reach the
 * manager through the menu; the intent the menu starts is built into a real activity. Assertions
 * look at chapter text, started intents, toasts and stored rows. Relayout and saving finish
 * asynchronously, so checks poll through waitFor, and clearReader resets the reader after each
 * test.
 */
package io.legado.app.ui.book.read.config

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookChapter
import io.legado.app.data.entities.BookParagraphRule
import io.legado.app.data.entities.ParagraphRule
import io.legado.app.data.entities.ParagraphRuleVar
import io.legado.app.help.book.ParagraphRuleProcessor
import io.legado.app.model.ReadBook
import io.legado.app.ui.book.read.ReadBookActivity
import io.legado.app.ui.book.read.clearReader
import io.legado.app.ui.book.read.openReader
import io.legado.app.ui.book.read.shelveLocalBook
import io.legado.app.ui.widget.TitleBar
import io.legado.app.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.net.InetSocketAddress

/** Paragraph rules from the reader's menu: enabled per book they rework the chapter; managed, imported, debugged. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ParagraphRuleManageActivityTest {

    /**
     * An empty compose rule launches no activity, so nodes are looked up in whichever Compose
     * activity the test has built with Robolectric.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The bookUrl is the key the manager's intent must carry and the key that book rules are
     * stored and queried under.
     */
    private val book = Book(bookUrl = "local://规则.txt", origin = "local", name = "规则", author = "某人")
    /**
     * This is lateinit because the chapter exists only once putBook has shelved the book; the
     * debug test passes it to ParagraphRuleProcessor.debug.
     */
    private lateinit var chapter: BookChapter

    @Before
    fun putBook() {
        // Joining with "\n" gives the five lines "第1段，风吹过山岗。" to "第5段，风吹过山岗。", and single()
        // requires that they shelve as exactly one chapter.
        chapter = shelveLocalBook(book, (1..5).joinToString("\n") { "第${it}段，风吹过山岗。" }).single()
    }

    @After
    fun clear() = clearReader()

    /**
     * With substring = true, a node counts when its text merely contains the given text, as log
     * lines do. An empty match list gives false instead of throwing, which lets this run inside
     * waitFor.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    private fun openReader(): ReadBookActivity = openReader(book.bookUrl).get()

    /**
     * Sends a down and an up at one point, 50 ms apart, straight to readView. It then idles the
     * main looper so the click handling the view posts has run before the caller asserts.
     */
    private fun tap(reader: ReadBookActivity, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        reader.binding.readView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        reader.binding.readView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The reader's menu, then its paragraph-rule button. */
    private fun openManager(reader: ReadBookActivity): ParagraphRuleManageActivity {
        // A tap at (160, 100) shows the read menu, and the menu must be visible before its
        // paragraph-rule button can be clicked.
        tap(reader, 160f, 100f)
        reader.binding.readMenu.findViewById<TextView>(R.id.tv_paragraph_rule)!!.performClick()
        // nextStartedActivity pops the intent the button started. The intent must name this book,
        // and it is then built and set up as the manager activity.
        val intent = shadowOf(reader).nextStartedActivity
        assertEquals(book.bookUrl, intent.getStringExtra("bookUrl"))
        return Robolectric.buildActivity(ParagraphRuleManageActivity::class.java, intent).setup().get()
    }

    /**
     * Opens a row's "⋮" menu and picks an action. onNodeWithText fails when more than one "⋮"
     * exists, so this only works while a single rule is listed.
     */
    private fun rowMenu(action: String) {
        compose.onNodeWithText("⋮").performClick()
        compose.onNodeWithText(action).performClick()
    }

    @Test
    fun ruleEnabledForTheBookReworksItsChapterWithItsVariables() {
        // insert returns the new ids; the only one is taken.
        val id = appDb.paragraphRuleDao.insert(
            ParagraphRule(name = "山岗", script = "content.replace(/山岗/g, vars.get('to'))")
        )[0]
        // The script replaces every "山岗" with vars.get('to'), which is "原野" once this variable is
        // stored.
        appDb.paragraphRuleDao.putVar(ParagraphRuleVar(id, "to", "原野"))
        val reader = openReader()
        // Until the rule is switched on for this book, it is stored but not applied, so the text
        // is unchanged.
        assertFalse(ReadBook.curTextChapter!!.text.contains("原野"))
        openManager(reader)
        waitFor { shown("山岗") }
        // The rule's per-book switch is the only toggleable node, so this turns the rule on.
        compose.onNode(isToggleable()).performClick()
        // The chapter is laid out again asynchronously, so the test polls until paragraph 1 reads
        // "风吹过原野".
        waitFor { ReadBook.curTextChapter!!.text.contains("第1段，风吹过原野。") }
        // Switching the rule on stores exactly one enabled entry for this bookUrl.
        assertEquals(listOf(id), appDb.paragraphRuleDao.enabledRuleIdsForBook(book.bookUrl))
        // new variables as JSON lay the chapter out again
        rowMenu("规则变量（JSON）")
        // The filter skips the other editable node, the one showing "问问这本书", so exactly one field,
        // the JSON input, matches.
        compose.onNode(hasSetTextAction() and !hasText("问问这本书")).performTextReplacement("""{"to":"海边"}""")
        // The confirm button is matched by either label, so the test holds whichever string the
        // dialog uses.
        compose.onNode(hasText("OK") or hasText("确定")).performClick()
        waitFor { ReadBook.curTextChapter!!.text.contains("风吹过海边") }
        // blank clears them: the script now reads no variable
        rowMenu("规则变量（JSON）")
        // A single space is blank input.
        compose.onNode(hasSetTextAction() and !hasText("问问这本书")).performTextReplacement(" ")
        compose.onNode(hasText("OK") or hasText("确定")).performClick()
        // The test waits on the stored variables, not the text: blank input deletes the rule's
        // variables instead of saving an empty map.
        waitFor { appDb.paragraphRuleDao.vars(id).isEmpty() }
        // switched off for the book, the chapter is as written again
        compose.onNode(isToggleable()).performClick()
        waitFor { ReadBook.curTextChapter!!.text.contains("风吹过山岗") }
        // With the switch off, the book has no enabled rule ids left.
        assertEquals(emptyList<Long>(), appDb.paragraphRuleDao.enabledRuleIdsForBook(book.bookUrl))
    }

    @Test
    fun aPclickOnAMarkedParagraphReachesTheRule() {
        // On layout, click is unset, so the script wraps paragraph 2 in a <p pclick="two"> marker.
        // On a tap, click holds the marker value and src the paragraph text, and the script opens
        // a URL built from both.
        val id = appDb.paragraphRuleDao.insert(ParagraphRule(name = "链接", script = """
            if (click) { browser.open("https://example.com/" + click + "?p=" + encodeURIComponent(src)); "ok" }
            else content.replace(/^(第2段.*)$/m, '<p pclick="two">$1</p>')
        """.trimIndent()))[0]
        // The rule is enabled straight in the database at order 0, so the reader applies it as
        // soon as it opens.
        appDb.paragraphRuleDao.insertBookRule(BookParagraphRule(book.bookUrl, id, true, 0))
        val reader = openReader()
        val chapter = ReadBook.curTextChapter!!
        // clicks maps the zero-based paragraph index to its marker value, so paragraph 2 is index
        // 1 with "two".
        assertEquals(mapOf(1 to "two"), chapter.clicks)
        // The stored paragraph keeps its text without the <p> tag.
        assertEquals("第2段，风吹过山岗。", chapter.paragraphs[1])
        val content = reader.binding.readView.curPage.binding.contentTextView
        val line = content.textPage!!.lines.first { it.text.startsWith("第2段") }
        // The y is the content view's top plus the line's baseline minus 5 px, a point inside that
        // line's glyphs just above the baseline.
        tap(reader, 160f, content.top + line.baseline - 5)
        waitFor { shadowOf(reader).peekNextStartedActivity() != null }
        val intent = shadowOf(reader).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/two?p=" + Uri.encode("第2段，风吹过山岗。"), intent.dataString)
        // A tap on a marked paragraph goes to the rule instead of opening the menu.
        assertFalse(reader.binding.readMenu.isShown)
        // an address that no app opens is told, and the reader stays
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which the reader reports with the "打开链接出错" toast.
        app.checkActivities(true)
        tap(reader, 160f, content.top + line.baseline - 5)
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("打开链接出错") == true }
        // The check is turned off again so later activity starts go through unchecked.
        app.checkActivities(false)
        // a click script that fails is logged and told
        appDb.paragraphRuleDao.update(appDb.paragraphRuleDao.get(id)!!.copy(
            script = "if (click) nothing.here; else content.replace(/^(第2段.*)$/m, '<p pclick=\"two\">$1</p>')"
        ))
        // The click branch now reads an undefined name and throws, while the layout branch still
        // adds the marker, so the tap still reaches the script.
        tap(reader, 160f, content.top + line.baseline - 5)
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("ParagraphRule pclick error") == true }
        // an unmarked paragraph in the middle still opens the menu
        val first = content.textPage!!.lines.first { it.text.startsWith("第1段") }
        // Paragraph 1 carries no marker, so this tap falls back to the reader's own handling,
        // which shows the menu.
        tap(reader, 160f, content.top + first.baseline - 5)
        assertTrue(reader.binding.readMenu.isShown)
    }

    @Test
    fun dragReorderSavesTheGlobalAndTheBookOrder() {
        // Each rule appends one line to its input; the global order is 加甲 (0), then 加乙 (1).
        val ids = appDb.paragraphRuleDao.insert(
            ParagraphRule(name = "加甲", script = "content + '\\n甲'", order = 0),
            ParagraphRule(name = "加乙", script = "content + '\\n乙'", order = 1),
        )
        // The book entries take the list index as their order, so 加甲 runs first for this book.
        ids.forEachIndexed { i, id -> appDb.paragraphRuleDao.insertBookRule(BookParagraphRule(book.bookUrl, id, true, i)) }
        val reader = openReader()
        // Rules run in book order, each one on the previous one's output, so 甲 is added before 乙.
        assertTrue(ReadBook.curTextChapter!!.text.endsWith("甲\n乙\n"))
        openManager(reader)
        waitFor { shown("加乙") }
        // Index 0 is the handle of the first row, 加甲.
        val handle = compose.onAllNodes(hasContentDescription("排序"))[0]
        // the handle is the icon at the row's right end
        handle.performTouchInput { down(Offset(width - 20f, height / 2f)) }
        // Twelve moves of 25 px drag the handle 300 px down. The clock advances 50 ms per step so
        // the gesture is seen as a drag that carries the row past the second one.
        repeat(12) {
            handle.performTouchInput { moveBy(Offset(0f, 25f)) }
            compose.mainClock.advanceTimeBy(50)
        }
        handle.performTouchInput { up() }
        // The drop saves the new order and lays the chapter out again, now with 乙 before 甲.
        waitFor { ReadBook.curTextChapter!!.text.endsWith("乙\n甲\n") }
        // The global list now has 加乙 first.
        assertEquals(listOf("加乙", "加甲"), appDb.paragraphRuleDao.all().map { it.name })
        // The book's enabled ids follow the same swapped order.
        assertEquals(ids.reversed(), appDb.paragraphRuleDao.enabledRuleIdsForBook(book.bookUrl))
    }

    @Test
    fun debugLogsItsLinesAndStopsAtTheRuleTimeout() {
        // The script loops forever, so the only way it ends is the rule's own 300 ms timeout.
        appDb.paragraphRuleDao.insert(ParagraphRule(name = "死循环", script = "while (true) {}", timeout = 300))
        openManager(openReader())
        waitFor { shown("死循环") }
        rowMenu("调试")
        // Debug runs the rule over the open chapter, and the log line reports the rule's 300 ms
        // value.
        waitFor { shown("paragraph debug timeout: 300ms") }
        // The start line names the book and the chapter as "book / chapter".
        compose.onNodeWithText("paragraph debug start: 规则 / 第1章", substring = true).assertExists()
        // a rule that ends in time logs its finish and gives its output
        val ok = ParagraphRule(id = 9, name = "好", script = "content.length")
        // The content "一\n二" is three characters (two characters and a newline), so content.length
        // gives "3".
        val (logs, output) = runBlocking { ParagraphRuleProcessor.debug(ok, book, chapter, "一\n二") }
        // A run that finishes in time logs exactly two lines and no timeout line.
        assertEquals(listOf("paragraph debug start: 规则 / 第1章", "paragraph debug finish"), logs)
        assertEquals("3", output)
    }

    @Test
    fun importRefusesEmptyAndOversizeFilesAndAddsRulesAfterTheOthers() {
        // The existing rule sits at order 4, so imported rules have to land after it.
        appDb.paragraphRuleDao.insert(ParagraphRule(name = "旧", script = "null", order = 4))
        val resolver = shadowOf(ApplicationProvider.getApplicationContext<Application>().contentResolver)
        val manage = openManager(openReader())
        // Registers the bytes under a content URI, clicks local import, and answers the pending
        // picker request with that URI as if the user had chosen it.
        fun import(name: String, bytes: ByteArray) {
            val uri = Uri.parse("content://docs/$name")
            resolver.registerInputStream(uri, bytes.inputStream())
            compose.onNodeWithText("本地导入").performClick()
            val request = shadowOf(manage).nextStartedActivityForResult
            shadowOf(manage).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
        // Resetting leaves only this test's toasts for the checks below.
        ShadowToast.reset()
        import("empty.json", "[]".toByteArray())
        // "[]" holds no rule, so the import is refused with the "格式不对" toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "格式不对" }
        import("big.json", ByteArray(16 * 1024 * 1024 + 1) { ' '.code.toByte() })
        // 16 * 1024 * 1024 + 1 bytes is one byte over 16777216, the limit the error message names.
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("exceeds 16777216") == true }
        // Neither refused file added a rule.
        assertEquals(1, appDb.paragraphRuleDao.all().size)
        import("ok.json", """[{"id":3,"name":"甲","script":"content"},{"name":"","script":"x"},{"name":"乙","script":"null"}]""".toByteArray())
        // The test waits until 乙, the last valid entry, is listed.
        waitFor { shown("乙") }
        // Of the three entries, the one with an empty name is dropped. The two kept rules take
        // orders 5 and 6, after the highest existing order, 4.
        assertEquals(listOf("旧" to 4, "甲" to 5, "乙" to 6), appDb.paragraphRuleDao.all().map { it.name to it.order })
        // a URL gives rules too
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/rules.json") { ex ->
                val body = """{"name":"丙","script":"null"}""".toByteArray()
                // The length must be sent before the body is written.
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        // finally stops the server even when a wait in the try block fails.
        try {
            compose.onNodeWithText("网络导入").performClick()
            compose.onNode(hasSetTextAction() and !hasText("问问这本书")).performTextReplacement("http://127.0.0.1:${server.address.port}/rules.json")
            compose.onNode(hasText("OK") or hasText("确定")).performClick()
            waitFor { shown("丙") }
        } finally {
            server.stop(0)
        }
        // deleting one takes its variables and book switches with it
        val jia = appDb.paragraphRuleDao.all()[1]
        appDb.paragraphRuleDao.putVar(ParagraphRuleVar(jia.id, "a", "b"))
        appDb.paragraphRuleDao.insertBookRule(BookParagraphRule(book.bookUrl, jia.id, true, 0))
        // The second "⋮" belongs to 甲's row.
        compose.onAllNodesWithText("⋮")[1].performClick()
        compose.onNodeWithText("删除").performClick()
        // After the row is gone, the checks below show the rule, its variables and its book entry
        // were all removed.
        waitFor { !shown("甲") }
        assertEquals(listOf("旧", "乙", "丙"), appDb.paragraphRuleDao.all().map { it.name })
        assertTrue(appDb.paragraphRuleDao.vars(jia.id).isEmpty())
        assertTrue(appDb.paragraphRuleDao.enabledRuleIdsForBook(book.bookUrl).isEmpty())
    }

    @Test
    fun addButtonOpensTheEditorWhoseRuleIsListed() {
        val reader = openReader()
        // These steps repeat openManager but keep the controller, so the test can pause and resume
        // the list later.
        tap(reader, 160f, 100f)
        reader.binding.readMenu.findViewById<TextView>(R.id.tv_paragraph_rule)!!.performClick()
        val controller = Robolectric.buildActivity(ParagraphRuleManageActivity::class.java, shadowOf(reader).nextStartedActivity).setup()
        compose.onNodeWithText("添加").performClick()
        // The add button starts the editor, which is built from that started intent.
        val editor = Robolectric.buildActivity(ParagraphRuleEditActivity::class.java, shadowOf(controller.get()).nextStartedActivity)
            .setup().get()
        // Save is the first item of the editor toolbar's menu.
        val toolbar = editor.findViewById<TitleBar>(R.id.title_bar)!!.toolbar
        // no script: refused
        editor.findViewById<TextView>(R.id.et_name)!!.text = "新规则"
        // With a name but no script, saving is refused with a toast and the editor stays open.
        toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)
        assertEquals("格式不对", ShadowToast.getTextOfLatestToast())
        editor.findViewById<TextView>(R.id.et_script)!!.text = "content"
        editor.findViewById<TextView>(R.id.et_timeout)!!.text = "500"
        toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)
        // A valid save finishes the editor.
        waitFor { editor.isFinishing }
        // The typed 500 comes back from validTimeout as 500L.
        assertEquals(listOf("新规则" to 500L), appDb.paragraphRuleDao.all().map { it.name to it.validTimeout() })
        // back on the list, the new rule is there
        controller.pause().resume()
        waitFor { shown("新规则") }
    }
}
