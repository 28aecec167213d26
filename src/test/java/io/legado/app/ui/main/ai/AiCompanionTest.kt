/*
 * Tests the companion flow of AiChatActivity. A companion is made from a book character and chats
 * in sessions linked to it. The test seeds one book with two characters, picks the lead from the
 * 伙伴 drawer, and checks that its settings reach the request. It then opens a second session and
 * deletes the open one from the drawer. Each step waits for the reply text and then for the 发送
 * button before it reads the stored companions and sessions.
 */
package io.legado.app.ui.main.ai

import ai.AiServer
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.geometry.Offset
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.waitUntilAtLeastOneExists
import androidx.test.core.app.ActivityScenario
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookCharacter
import io.legado.app.help.book.characterBookKey
import io.legado.app.help.config.AppConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AiCompanionTest {

    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = AiServer(0)

    @After
    fun tearDown() = server.close()

    @Test
    fun aCompanionFromACharacterChatsInItsOwnSession() {
        // Only the model list is set here; no main-screen checks are passed, because the chat
        // activity is launched directly.
        AppConfig.aiModelConfigs = listOf(AiModelConfig(baseUrl = server.baseUrl(), model = AiServer.MODELS[0]))
        val book = Book(bookUrl = "local://a", name = "笑傲江湖", author = "金庸")
        appDb.bookDao.insert(book)
        // Both characters are stored under characterBookKey of the book. The lead has role level 3
        // and an identity that should appear in the prompt, and 路人 has level 0.
        appDb.bookCharacterDao.insertCharacter(BookCharacter(bookUrl = book.characterBookKey(), name = "令狐冲", roleLevel = 3, identity = "华山派弟子"))
        appDb.bookCharacterDao.insertCharacter(BookCharacter(bookUrl = book.characterBookKey(), name = "路人", roleLevel = 0))
        val scenario = ActivityScenario.launch(AiChatActivity::class.java)
        compose.onNodeWithText("伙伴").performClick()
        compose.onNodeWithText("添加伙伴").performClick()
        compose.onNodeWithText("笑傲江湖").performClick()
        // the group opens at its best role level: the lead only
        compose.onNodeWithText("路人").assertDoesNotExist()
        compose.onNodeWithText("令狐冲").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("你是谁")
        compose.onNodeWithText("发送").performClick()
        // The reply quotes the companion's settings in brackets; after it appears, 发送 coming back
        // marks the end of the request.
        compose.waitUntilAtLeastOneExists(hasText("（设定", substring = true), 30_000)
        compose.waitUntilAtLeastOneExists(hasText("发送"), 30_000)
        val companion = AiChatCompanionConfig.all().single()
        assertEquals("令狐冲", companion.name)
        // The request's prompt names the character and appends its identity as 人物设定.
        assertTrue(server.requests.last().contains("你是「令狐冲」。人物设定：华山派弟子"))
        val session = AiChatSession.all().single()
        // The new session is linked to the companion.
        assertEquals(companion.id, session.companionId)
        // the drawer opens on the companion, unfolded to its sessions, the open one marked
        compose.onNodeWithText("伙伴").performClick()
        // The open session is marked with "● " and titled by its first message.
        compose.waitUntilAtLeastOneExists(hasText("● 你是谁"), 30_000)
        // This new chat is started from the companion's entry, so it should also be linked to it.
        compose.onNodeWithText("＋ 新对话").performClick()
        compose.waitForIdle()
        compose.onNode(hasSetTextAction()).performTextInput("再见")
        compose.onNodeWithText("发送").performClick()
        compose.waitUntilAtLeastOneExists(hasText("「再见」", substring = true), 30_000)
        compose.waitUntilAtLeastOneExists(hasText("发送"), 30_000)
        // Both sessions belong to the same companion.
        assertEquals(listOf(companion.id, companion.id), AiChatSession.all().map { it.companionId })
        // the open session deleted from the drawer (after the reply's own delete) is gone, a new chat is open
        compose.onNodeWithText("伙伴").performClick()
        compose.onAllNodesWithText("删除")[1].performClick()
        scenario.onActivity {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Only the first session, titled by "你是谁", remains.
        assertEquals(listOf("你是谁"), AiChatSession.all().map { it.title })
        compose.onNodeWithText("有什么想聊的？").assertExists()
        // No session is marked open any more, because a fresh chat replaced the deleted one.
        compose.onNodeWithText("● 再见").assertDoesNotExist()
        // a tap beside the drawer closes it
        compose.onRoot().performTouchInput { click(centerRight - Offset(10f, 0f)) }
        compose.onNode(hasSetTextAction()).performTextInput("还在吗")
        compose.onNodeWithText("发送").performClick()
        compose.waitUntilAtLeastOneExists(hasText("「还在吗」", substring = true), 30_000)
        compose.waitUntilAtLeastOneExists(hasText("发送"), 30_000)
        // The chat opened after the deletion is still linked to the companion, so there are again
        // two sessions, both with its id.
        assertEquals(listOf(companion.id, companion.id), AiChatSession.all().map { it.companionId })
    }
}
