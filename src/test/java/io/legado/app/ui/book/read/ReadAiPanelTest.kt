/*
 * Drives the reader's AI chat panel and chapter summary panel through the read menu, with replies
 * coming from a local AiServer whose received request bodies the tests inspect. setUp shelves a
 * one-chapter book and points the app at that server. Each test opens the reader with its action
 * menu showing, taps a menu entry, and then works the Compose panel and its AlertDialogs. Results
 * are checked in three places: the server's requests, the ReadAiSession records for the book, and
 * the summary cache row. tearDown closes the server and empties the database, so no session or
 * cache row carries over to the next test.
 */
package io.legado.app.ui.book.read

import io.legado.app.screenshot
import ai.AiServer
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.compose.ui.test.waitUntilDoesNotExist
import androidx.preference.PreferenceManager
import io.legado.app.utils.GSON
import splitties.init.appCtx
import io.legado.app.R
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.help.ai.AiMcpClient
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.main.ai.useStandInModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The reader's AI panels, reached from the read menu, against the stand-in model. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReadAiPanelTest {

    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = AiServer(0)
    private val book = Book(bookUrl = "local://球状闪电.txt", origin = "local", name = "球状闪电", author = "刘慈欣")

    @Before
    fun setUp() {
        // One chapter with the default title 第1章. Its text is what the chat and summary tests
        // later look for in the request bodies.
        shelveLocalBook(book, "雷雨夜，陈见到了球状闪电。\n它穿过墙壁，带走了他的父母。")
        useStandInModel(server)
    }

    @After
    fun tearDown() {
        server.close()
        appDb.clearAllTables()
    }

    /**
     * Drains the main looper ten times with a 20 ms sleep between rounds, about 200 ms in all.
     * This gives background work time to post back to the main thread.
     */
    private fun idle() = repeat(10) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }

    private fun open(): ReadBookActivity {
        val activity = openReader(book.bookUrl).get()
        activity.showActionMenu()
        return activity
    }


    /**
     * Succeeds as soon as any node contains the text as a substring, and fails after 30 seconds.
     */
    private fun waitFor(text: String) = compose.waitUntilAtLeastOneExists(hasText(text, substring = true), 30_000)

    /**
     * onNode needs exactly one editable node, so the panel must show a single input field. The
     * reply is expected to quote the question, as in 你说的是「…」. Waiting for 发送 again afterwards
     * marks the panel as ready for the next question.
     */
    private fun ask(question: String) {
        compose.onNode(hasSetTextAction()).performTextInput(question)
        compose.onNodeWithText("发送").performClick()
        waitFor("你说的是「$question」")
        waitFor("发送")
    }

    @Test
    fun thePanelAnswersWithTheChapterAndKeepsTheSession() {
        val activity = open()
        activity.binding.readMenu.requireViewById<android.view.View>(R.id.tv_read_ai).performClick()
        assertTrue(activity.binding.readAiPanel.isShown)
        ask("他看见了什么")
        // the chapter went with the question, as the model's context
        assertTrue(server.requests.last().contains("球状闪电"))
        assertTrue(server.requests.last().contains("带走了他的父母"))
        ask("后来呢")
        // single() also asserts that both questions went into one session, not two.
        val session = ReadAiSession.ofBook(book.bookUrl).single()
        assertEquals(listOf("他看见了什么", "你说的是「他看见了什么」", "后来呢", "你说的是「后来呢」"),
            session.messages.map { it.content.substringBefore("，共") })
        assertEquals("第1章", session.chapterTitle)
        // the second question carried the first exchange
        assertTrue(server.requests.last().contains("他看见了什么"))
        activity.screenshot("read_ai_panel.png")
    }

    @Test
    fun theAbilityDialogTakesTheReadingToolsOutOfTheRequest() {
        val activity = open()
        activity.binding.readMenu.requireViewById<android.view.View>(R.id.tv_read_ai).performClick()
        ask("第一问")
        assertTrue(server.requests.last().contains("readChapter"))
        compose.onNodeWithText("更多").performClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 1 of the 更多 menu opens the abilities dialog, whose second entry is expected to be
        // 读书工具.
        menu.listView.performItemClick(null, 1, 1)
        val abilities = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("读书工具", abilities.listView.adapter.getItem(1).toString())
        // The checked state is read only after the looper has run, because the list's item states
        // are not asserted right away.
        idle()
        assertTrue(abilities.listView.isItemChecked(1))
        // Unchecking 读书工具 and confirming should drop readChapter from this window's later
        // requests.
        abilities.listView.performItemClick(null, 1, 1)
        abilities.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the MCP dialog adds the stand-in's MCP tools to this window's requests
        val mcp = AiMcpClient.Server(name = "本机", url = server.baseUrl().removeSuffix("/v1") + "/mcp")
        // commit() writes synchronously, so the preference is in place before the MCP dialog reads
        // its server list.
        PreferenceManager.getDefaultSharedPreferences(appCtx).edit().putString("aiMcpServers", GSON.toJson(listOf(mcp))).commit()
        compose.onNodeWithText("更多").performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        val servers = ShadowDialog.getLatestDialog() as AlertDialog
        idle()
        // Checks the only listed server, 本机, before confirming.
        servers.listView.performItemClick(null, 0, 0)
        servers.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ask("第二问")
        assertFalse(server.requests.last().contains("readChapter"))
        assertTrue(server.requests.last().contains("countChars"))
        // The first exchange is still sent as history after the tools changed.
        assertTrue(server.requests.last().contains("第一问"))
    }

    @Test
    fun historyOpensDeletesAndClearsSessions() {
        val activity = open()
        activity.binding.readMenu.requireViewById<android.view.View>(R.id.tv_read_ai).performClick()
        ask("第一问")
        compose.onNodeWithText("新对话").performClick()
        ask("第二问")
        // 新对话 started a second session, so the book now has two.
        assertEquals(2, ReadAiSession.ofBook(book.bookUrl).size)
        compose.onNodeWithText("历史").performClick()
        // A session is listed under its first question, as the titles checked below show.
        compose.onNodeWithText("第一问").performClick()
        waitFor("你说的是「第一问」")
        compose.onNodeWithText("你说的是「第二问」", substring = true).assertDoesNotExist()
        compose.onNodeWithText("历史").performClick()
        compose.onNodeWithText("第二问").assertExists()
        // Here the first 删除 button belongs to the 第二问 session, as the wait that follows expects.
        compose.onAllNodes(hasText("删除"))[0].performClick()
        compose.waitUntilDoesNotExist(hasText("第二问"), 30_000)
        assertEquals(listOf("第一问"), ReadAiSession.ofBook(book.bookUrl).map { it.title })
        compose.onNodeWithText("清空历史").performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Polls up to 150 idle rounds, roughly 30 seconds, while any session of the book remains.
        repeat(150) { if (ReadAiSession.ofBook(book.bookUrl).isNotEmpty()) idle() }
        assertTrue(ReadAiSession.ofBook(book.bookUrl).isEmpty())
        compose.onNodeWithText("还没有对话").assertExists()
    }

    @Test
    fun theChapterSummaryIsCachedAndReadBack() {
        val activity = open()
        val panel = activity.binding.readAiSummaryPanel
        activity.binding.readMenu.requireViewById<android.view.View>(R.id.tv_read_ai_summary).performClick()
        // The cache key is bookUrl#chapterIndex#modelId, here chapter 0 with the current model.
        // Polling stops once the reply text is shown and the row exists, or after 200 rounds.
        repeat(200) { if (!panel.tvSummary.text.contains("你说的是") || appDb.bookAiChapterSummaryDao.get("${book.bookUrl}#0#${AppConfig.aiCurrentModelId}") == null) idle() }
        val cached = appDb.bookAiChapterSummaryDao.get("${book.bookUrl}#0#${AppConfig.aiCurrentModelId}")!!
        assertTrue(cached.summary.startsWith("你说的是「《球状闪电》第1章"))
        // The summary prompt went out in the only request made so far.
        assertTrue(server.requests.single().contains("请总结这一章"))
        panel.close()
        activity.showActionMenu()
        activity.binding.readMenu.requireViewById<android.view.View>(R.id.tv_read_ai_summary).performClick()
        // On the second opening the text should end with the cache marker.
        repeat(150) { if (!panel.tvSummary.text.endsWith("（来自缓存）")) idle() }
        assertEquals(cached.summary + "\n（来自缓存）", panel.tvSummary.text.toString())
        // Still one request: the second summary came from the cache, not from the server.
        assertEquals(1, server.requests.size)
        assertFalse(panel.tvSummary.text.isEmpty())
    }
}
