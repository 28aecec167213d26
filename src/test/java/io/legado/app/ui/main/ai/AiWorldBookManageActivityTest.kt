/*
 * Drives the world-book feature from the screens through to the chat request, then checks the
 * matching rule directly. The first test points one model at the local AiServer and opens the chat
 * screen. It follows the chat menu into the manage screen, builds a book with one entry, then
 * sends a message and reads the last request the server recorded. The second test calls
 * AiWorldBookConfig.matchEntries on hand-built configs, so it needs no screen or server.
 */
package io.legado.app.ui.main.ai

import ai.AiServer
import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.test.core.app.ActivityScenario
import io.legado.app.help.config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AiWorldBookManageActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, and tearDown
     * closes it.
     */
    private val server = AiServer(0)

    @After
    fun tearDown() = server.close()

    @Test
    fun anEntryAddedOnTheScreenGoesIntoTheRequestWhenItsKeywordComesUp() {
        // The base URL points at the server, so the chat request ends up in server.requests.
        val model = AiModelConfig(baseUrl = server.baseUrl(), model = AiServer.MODELS[0])
        AppConfig.aiModelConfigs = listOf(model)
        lateinit var intent: Intent
        val chat = ActivityScenario.launch(AiChatActivity::class.java)
        compose.onNodeWithText("菜单").performClick()
        compose.onNodeWithText("世界书").performClick()
        // Robolectric does not start the activity that the chat screen asks for; it only records
        // the intent, which is launched by hand on the next line.
        chat.onActivity { intent = shadowOf(it).nextStartedActivity }
        val manage = ActivityScenario.launch<AiWorldBookManageActivity>(intent)
        compose.onNodeWithText("新建").performClick()
        compose.onNodeWithText("名称").performTextInput("江湖")
        compose.onNodeWithText("保存").performClick()
        compose.onNodeWithText("江湖").performClick()
        compose.onNodeWithText("添加条目").performClick()
        compose.onNodeWithText("条目标题").performTextInput("门派")
        // The keywords are split by a full-width comma, and the assertion below expects exactly
        // two of them.
        compose.onNodeWithText("关键词（逗号分隔）").performTextInput("少林，武当")
        compose.onNodeWithText("内容").performTextInput("武当在湖北。")
        compose.onNodeWithText("保存").performClick()
        compose.waitForIdle()
        // single() at both levels fails if the save produced more than one book or more than one
        // entry.
        assertEquals(listOf("少林", "武当"), AiWorldBookConfig.all().single().entries.single().keywords)
        // Once the manage screen is closed, the chat screen's compose tree holds the only text
        // field that hasSetTextAction finds.
        manage.close()
        compose.onNode(hasSetTextAction()).performTextInput("说说武当")
        compose.onNodeWithText("发送").performClick()
        // The test waits up to 30 s for the reply to show; only after that is the request certain
        // to be in server.requests.
        compose.waitUntilAtLeastOneExists(hasText("（设定", substring = true), 30_000)
        // The message contains 武当, one of the keywords, so the request must carry the entry as its
        // title in 【】 followed by its content.
        assertTrue(server.requests.last().contains("【门派】武当在湖北。"))
    }

    @Test
    fun onlyEnabledEntriesOfEnabledBooksMatchUpToTheBooksLimit() {
        // Entry b is disabled; otherwise its keyword "wu" would match "wudang".
        val entries = listOf(
            AiWorldBookEntryConfig(title = "a", keywords = listOf("Wudang")),
            AiWorldBookEntryConfig(title = "b", keywords = listOf("wu"), enabled = false),
            AiWorldBookEntryConfig(title = "c", keywords = listOf("dang")),
        )
        val book = AiWorldBookConfig(maxEntries = 1, entries = entries)
        // "Wudang" matches "to wudang" regardless of case, and c's "dang" matches too, but
        // maxEntries = 1 keeps only a, the first in list order.
        assertEquals(listOf("a"), AiWorldBookConfig.matchEntries(listOf(book), "to wudang").map { it.title })
        // With the limit at 5, both a and c match the upper-case text, and the disabled b still
        // stays out.
        assertEquals(listOf("a", "c"), AiWorldBookConfig.matchEntries(listOf(book.copy(maxEntries = 5)), "WUDANG").map { it.title })
        // A disabled book gives nothing, even though its entries would match.
        assertFalse(AiWorldBookConfig.matchEntries(listOf(book.copy(enabled = false)), "wudang").any())
        assertFalse(AiWorldBookConfig.matchEntries(listOf(book), "shaolin").any())
    }
}
